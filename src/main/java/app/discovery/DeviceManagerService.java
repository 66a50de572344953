package app.discovery;

import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.DeviceService2;
import app.discovery.rpc.ServiceDescription;
import app.discovery.rpc.ServiceProcessor2;
import app.discovery.rpc.UserInfo;
import app.services.registrar.PlatformCoreManager;
import app.services.registrar.RegistrarService;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import common.text.CompareUtils;
import j.a.a.TException;
import j.a.a.TProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the local device service functions.
 *
 */
public class DeviceManagerService extends RegistrarService implements DeviceService2 {

  /** Pointer to Device Registry. */
  public final DiscoveryManager2 registry;
/**
   * Constructor for this object.
   *
   * @param registry The device cache.
   */


   public DeviceManagerService(final DiscoveryManager2 registry) {
      WhisperLogger.info3("DeviceManagerService", "DeviceManagerService instantiating", null);
      this.registry = registry;
   }

  @Override
  public void onDisconnected() {
      /** do nothing. */
  }

  @Override
  public void close() {
    /* Nothing to do. */
  }

  @Override
  public TProcessor getSession() {
    return new ServiceProcessor2<>(this);
  }

  @Override
  public Object getPayload() {
    return this;
  }

  @Override
  public ServiceDescription createService() {
    return CymeRenUtil.createDeviceManagerDescription();
  }


  @Override
     public DeviceCallback getDataExporterFor(String sid) {
      Device device = CymeRenUtil.getLocalDevice(false);
      // Looks up devicesBySid a second time only for the log message.
      WhisperLogger.info3("RegistrarStore", "getDataExporterFor :" + sid + ": exporter :"+DeviceRegistry.getInstance().devicesBySid.get(sid) , null);
      ServiceDescription  serviceDescription = DeviceRegistry.getInstance().devicesBySid.get(sid);
      // A sid with no entry gives a callback whose service is null, which keyOf and
      // isLocalCallback reject.
      return new DeviceCallback(device, serviceDescription);
   }
   @Override
   public void registerUserListener(final DeviceCallback listener, final boolean triggerLogin) throws TException {
   }

   @Override
   public void deregisterUserListener(final DeviceCallback listener) throws TException {
   }

   @Override
   public Device getLocalDevice() throws TException {
      // This method should return the local instance of the
      // platform device it was meant to be.
      return CymeRenUtil.getLocalDevice(true);
   }

   @Override
   public UserInfo getCurrentUserInfo(final boolean forceLoad) throws TException {
      // No user information is returned here; callers must handle null.
      return null;
   }

   
   /**
    * Get the service description for the service with specified sid.
    * @param sid Sid for the service to retrieve the service description object.
   * @throws TException
    */
   @Override
   public ServiceDescription getLocalService(String sid)
           throws TException {
      // A null or empty sid returns null rather than throwing.
      if (CompareUtils.isEmpty(sid)){
         return null;
      }
      for (ServiceDescription svcdesc :
         PlatformCoreManager.getInstance().getRegistrar().getDeviceServiceList()) {
         if (sid.equals(svcdesc.sid)){
            return svcdesc;
         }
      }
      return null;
   }
   /**
    * Gets all the services that the device exposes and any associated properties
    * as required to invoke them.
   * @throws TException
    */

   @Override
   public  DeviceRecord getDeviceServices() throws TException {

      return new DeviceRecord(CymeRenUtil.getLocalDevice(false),PlatformCoreManager.getInstance().getRegistrar().getDeviceServiceList());
   }

   /**
   * Gets the local service with the given sid together with the local device.
     * @param serviceId sid of the service to look up.
     */
  @Override
  public  DeviceRecord getDeviceServicesBySid(final String serviceId) throws TException {
    List<ServiceDescription> svcDesc = new ArrayList<>();
    ServiceDescription serviceDescription = null;
    // An unknown sid yields a record with the local device and an empty service list, not null.
    serviceDescription = getLocalService(serviceId);
    if(serviceDescription != null) {
      svcDesc.add(serviceDescription);
    }
    return new DeviceRecord(CymeRenUtil.getLocalDevice(true), svcDesc);
  }

   /**
    * Adds the services of a remote device in the background and returns the
    * services of the local device.
 * @throws TException
    *
    */
   @Override
   public DeviceRecord exchangeDeviceServices(final DeviceRecord record,
                                              final String explorerId)
                                              throws TException {
      // The null check runs on the calling thread so bad input is reported to the caller as
      // TException rather than only logged in the background.
      if (record == null || record.device == null || record.services == null) {
         throw new TException("Illegal Arguments. Device/Services cannot be null :" + record);
      }
      // Remote services are added on a pool thread, so the reply below returns before they are
      // registered, and errors there are only logged.
      ThreadUtils.postToThreadPool("DeviceManagerService_SvcExchng" ,new Runnable(){
         @Override
         public void run(){
            try {
               remoteServicesFound(record.device,record.services,explorerId);
            } catch (TException e) {

               WhisperLogger.error("DeviceManagerService" , "Exception when adding services from device :" +CymeRenUtil.describeDevice(record.device), e);
            }}});

    // The device is fetched with false here, while getLocalDevice and getDeviceServicesBySid pass
    // true.
    return new DeviceRecord(CymeRenUtil.getLocalDevice(false),PlatformCoreManager.getInstance().getRegistrar().getDeviceServiceList());

   }	
   
   /**
    * Applications can be notified of added remote services thru a explorer remote interface.
    * The list of services is maintained by DiscoveryManager2.
    *
    * @param device
    * @param services
    * @param explorerId
    */
   @Override
   public void remoteServicesFound(Device device,List<ServiceDescription> services, String explorerId)
         throws TException {
      if (services == null || explorerId == null || device == null) {
         throw new TException("None of the arguments can be null");
      }
      // An empty list is only logged; the device is still reported as found below.
      if (services.isEmpty()) {
         WhisperLogger.debug("DeviceManagerService", "Number of services advertised device :" + CymeRenUtil.describeDevice(device) + " is empty", null );
      }

      // An unknown explorer id is logged and ignored, so nothing is recorded for the device.
      Service service = registry.getExplorer(explorerId);
      if (service == null) {
         WhisperLogger.error("DeviceManagerService", "Explorer with Id :" + explorerId +", could not be found", null );
         return;
      }
      // The device is reported before its services, so each serviceAdded refers to an already
      // known device.
      registry.deviceFound2(service, device);
      for (ServiceDescription description: services) {
         registry.serviceAdded(service, description, device); 
      }
   }
   
   
   /**
    * Applications can be notified of removed remote services thru a explorer remote interface.
    *
    * @param device
    * @param services
    * @param explorerId
    */
   @Override
   public void remoteServicesLost(final Device device, final List<ServiceDescription> services, final String explorerId) throws TException {
         if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
         }
         if (services.isEmpty()) {
            WhisperLogger.debug("DeviceManagerService", "Number of services advertised device :" + CymeRenUtil.describeDevice(device) + " is 0", null );
         }
         Service service = registry.getExplorer(explorerId);
         if (service == null) {
            WhisperLogger.error("DeviceManagerService", "Explorer with Id :" + explorerId +", could not be found", null );
            return;
         }
         // Only the listed services are reported lost; unlike remoteServicesFound, the device
         // itself is not updated.
         for (ServiceDescription description: services) {
            registry.serviceLost(service, description, device); 
         }
   }

}
