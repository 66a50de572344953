/*
 * Declares the operations that DeviceServiceClient in this package carries out as Thrift calls.
 * Each method throws TException, so any call can fail on a transport or protocol error.
 */
package app.discovery.rpc;

import java.util.List;
import org.apache.thrift.TException;

public interface DeviceService2
{

    public abstract void remoteServicesLost(Device remoteDevice, List<ServiceDescription> serviceDescriptions, String explorerId)
    throws TException;
    
    public abstract void deregisterUserListener(DeviceCallback listener)
    throws TException;
    
    public abstract DeviceCallback getDataExporterFor(String sid)
    throws TException;
    
    public abstract ServiceDescription getLocalService(String sid)
    throws TException;
    
    public abstract Device getFullDeviceInfo()
    throws TException;
    
    /**
     * The boolean is a primitive, so the client always sends it, while the listener is left out
     * when null.
     */
    public abstract void registerUserListener(DeviceCallback listener, boolean returnUserInfo)
    throws TException;
    
    public abstract UserInfo getCurrentUserInfo(boolean returnUserinfo)
    throws TException;
    
    public abstract DeviceRecord getDeviceServices()
    throws TException;
    
    public abstract DeviceRecord getDeviceServicesBySid(String sid)
    throws TException;
    
    public abstract DeviceRecord exchangeDeviceServices(DeviceRecord deviceServices, String explorerSid)
    throws TException;
    
    /**
     * Takes the same parameter types as remoteServicesLost; the client writes both with one field
     * layout under different method names.
     */
    public abstract void remoteServicesFound(Device remoteDevice, List<ServiceDescription> serviceDescriptions, String explorerId)
    throws TException;
}
