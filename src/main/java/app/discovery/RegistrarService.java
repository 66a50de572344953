/*
 * Keeps the local registry of services and callback services, answers device and service queries
 * by delegating to DiscoveryStore, and drives explorers, searching and discoverability through
 * DiscoveryManager2. Listener callbacks live in a CallbackConnectionCache, and removal events are
 * fanned out to the listeners held there. The maps localServices, callbackServices,
 * registeredServices and systemServices hold the shared state, all keyed by sid. The constructor
 * wires the cache into EndpointDiscoveryService and both into DiscoveryManager2.
 * announceDiscoveryRecords only acts between start() and onDisconnected(), which set and clear
 * discoveryStarted.
 */
package app.discovery;

import app.cache.transport.CacheChannel;
import app.cache.transport.ChannelFactory;
import app.cache.transport.TransportChannelFactory;
import app.cache.transport.CymeRenTransport;
import app.cache.transport.ApiLevel;
import app.device.WhisperPlayServer;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.DescriptionFilter;
import app.discovery.rpc.DiscoveryService;
import app.discovery.rpc.DiscoveryService.Client.DiscoveryHandlerFactory;
import app.discovery.rpc.DiscoveryService.DiscoveryIface;
import app.discovery.rpc.DiscoveryService2;
import app.discovery.rpc.ConnectionInfo;
import app.discovery.rpc.ServiceDescription;
import app.discovery.rpc.ServiceProcessor;
import app.platform.PlatformManager;
import app.services.registrar.BaseService;
import app.services.registrar.PlatformCoreManager;
import app.transport.connect.ConnectionManager.ConnectionListener;
import app.transport.connect.SimpleLogger;
import app.transport.connect.SimpleRequest;
import app.transport.connect.CymeRenUtil;
import base.text.CompareUtils;
import j.a.a.g_2;
import j.a.a.n.e_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrarService extends BaseService
        implements DeviceManager
{
    /**
     * Channel names read by isCallbackAllowed: a device route on any of these channels suppresses
     * removal callbacks for sids with the prefix checked there. The set is static and filled once
     * in the static block below.
     */
    public static final Set<String> trustedChannels = new HashSet<>();
    static {
        trustedChannels.add( "inet" );
        trustedChannels.add( "cloud" );
    }

    public PendingChanges    explorerState = new PendingChanges();
    public DiscoveryStore    deviceStore = new DiscoveryStore();
    /**
     * Configured controllers keyed by sid. addDeviceService returns a controller's own config
     * instead of the caller's description, and getDeviceNameBySid checks this map before
     * callbackServices.
     */
    public Map<String, ConfiguredController> registeredServices = new ConcurrentHashMap<>();
    public Map<String, Controller>           servicesByName = new ConcurrentHashMap<>();
    /**
     * Sids in this map are refused by both addDeviceService and deleteDeviceService.
     */
    public Map<String, ServiceDescription>   systemServices = new ConcurrentHashMap<>();
    /**
     * Filled by addDeviceService and emptied per sid by deleteDeviceService; getServicesOfDevice
     * appends these values for the local device.
     */
    public Map<String, ServiceDescription>   localServices = new ConcurrentHashMap<>();
    /**
     * Records keyed by sid, created or overwritten by storeServiceCallback and removed by
     * deleteDeviceService, removeDevice and removeServiceCallback. onDisconnected clears it.
     * getInternalTransport and getDeviceNameBySid read it.
     */
    public Map<String, ServiceRecord>        callbackServices = new ConcurrentHashMap<>();
    /**
     * A plain HashSet, so writers lock on the set itself, as deleteDeviceService does.
     */
    public Set<String>       discoverableServiceIds = new HashSet<>();

    public CallbackConnectionCache       callbackConnections;
    public EndpointDiscoveryService      listenerManager;
    public DiscoveryManager2             discoveryManager;
    public boolean discoveryStarted;

    /**
     * Static and shared by all instances: it is the monitor that guards callbackCounter, and it is
     * also passed as the handler factory when addUserListener registers a connection.
     */
    public static DiscoveryHandlerFactory callbackLock =
        new DiscoveryHandlerFactory();
    /**
     * Source of the numeric part of callback sids. It is read and incremented under callbackLock,
     * because ++ on a volatile field is not atomic.
     */
    public static volatile long            callbackCounter = 0;

    /**
     * A single shared instance; createService hands out this same object on every call.
     */
    public static ServiceDescription emptyDescription = CymeRenUtil.createRegistrarDescription();
    public static ServiceDescription systemServiceTemplate;
    static {
        // Copied by createDataExporter, which then overwrites access level and version with the
        // caller's values.
        systemServiceTemplate = new ServiceDescription();
        systemServiceTemplate.accessLevel = 1;
        systemServiceTemplate.version = 1;
    }

    /**
     * The construction order matters: the cache must exist before EndpointDiscoveryService takes
     * it, and that service must exist before DiscoveryManager2 takes it.
     */
    public RegistrarService() {

        // The same two interfaces that getCallbackInterfaces reports.
        callbackConnections = new CallbackConnectionCache( new Class[] { DiscoveryService.class,
                                                                         DiscoveryService2.class } );
        listenerManager = new EndpointDiscoveryService( this, callbackConnections );
        discoveryManager = new DiscoveryManager2( this, listenerManager );
        discoveryStarted = false;
    }

    @Override
    public List<DeviceRecord> getDeviceServiceList() throws g_2 {
        return deviceStore.getDeviceServiceList();
    }

    @Override
    public void unregisterListener(DeviceCallback callback) throws g_2 {
        // A removal is attempted only when the cache already holds the callback, and the key is
        // derived through getConnectionKey. An IllegalArgumentException is logged as a warning and
        // not passed to the caller.
        try {
            if ( callbackConnections.hasConnection( callback ) ) {
                callbackConnections.removeConnection( CallbackConnectionCache.getConnectionKey( callback ) );
            }
        } catch ( IllegalArgumentException x ) {
            SimpleLogger.warn( "RegistrarService", "Illegal remove listener argument: " + CymeRenUtil.describeCallback( callback ) + " Reason:" + x.getMessage(), null );
        }
    }

    @Override
    public void removeUserListener(DeviceCallback callback) throws g_2 {
        // Works through the callback's description sid. It drops the callback record and the local
        // store entry, but leaves the connection in callbackConnections.
        removeServiceCallback( callback.description.sid );
    }

    @Override
    public void addUserListener(DeviceCallback callback) throws g_2 {
        // Registers the listener under the DiscoveryService interface only. A rejected argument is
        // logged rather than thrown.
        try {
            callbackConnections.addConnection( callback,
                                               callbackLock,
                                               DiscoveryService.class );
        } catch ( IllegalArgumentException x ) {
            SimpleLogger.warn( "RegistrarService", "Illegal add listener argument: " + CymeRenUtil.describeCallback( callback ) + " Reason:" + x.getMessage(), null );
        }
    }

    @Override
    public void refresh() throws g_2 {
        discoveryManager.resetExternalDevices();
    }

    @Override
    public synchronized void reset() {
    }

    @Override
    public List<Device> getDevicesByFilter( DescriptionFilter filter ) throws g_2 {

        // A null filter becomes an empty SimpleRequest. enabledOnly is false only when isSet[0]
        // marks unavailable as set and unavailable is true; for example isSet[0]=true and
        // unavailable=false still gives true.
        if ( filter == null ) filter = new SimpleRequest( null );
        boolean  enabledOnly = ! ( filter.isSet[0] && filter.unavailable );
        return deviceStore.getDevicesByFilter( filter.sid, enabledOnly );
    }

    @Override
    public ConnectionInfo getServiceInfo(String appId) throws g_2 {

        // API level 1 resolves the remote device through getDevice and deviceStore.
        // getDeviceConfig below uses level 2, which reads the DM2 device cache instead. In both
        // cases the argument is treated as a device uuid.
        return createServiceInfo( appId, ApiLevel.API_LEVEL1 );

    }

    @Override
    public ConnectionInfo getDeviceConfig(String appId) throws g_2 {

        return createServiceInfo( appId, ApiLevel.API_LEVEL2 );

    }

    @Override
    public List<ServiceDescription> getDevices() throws g_2 {
        return deviceStore.getAllServices();
    }

    @Override
    public void updateDevices(List<Device> loadedDevices) throws g_2 {
        // Any exception from the connectivity check is logged and swallowed, so the caller never
        // sees a failure from it.
        try {
            discoveryManager.checkDevices( loadedDevices );
        } catch ( Exception x ) {
            SimpleLogger.error( "RegistrarService", "Exception in Connectivity Verifier", x );
        }
    }

    @Override
    public Device getDevice(String uuid) throws g_2 {
        // Unlike deviceStore, a missing uuid is reported as a g_2 instead of returning null.
        Device device = deviceStore.getDeviceInfo( uuid, true );
        if ( device == null ) {
            throw new g_2( "No device found with the input uuid=" + uuid );
        }
        return device;
    }

    @Override
    public List<ServiceDescription> getServicesOfDevice(Device device) {
        List<ServiceDescription> list = deviceStore.getServicesOf( device.uuid );
        // A remote device's list is narrowed by filterServices. For the local device, the locally
        // registered services are appended instead.
        if ( ! CymeRenUtil.isLocalDevice( device ) ) {
            list = DiscoveryStore.filterServices( list, device );
        } else {
            list.addAll( localServices.values() );
        }
        return list;
    }

    @Override
    public List<ServiceDescription> getServicesByFilter(DescriptionFilter filter) throws g_2 {

        Device   device = filter.device;
        // The result holds at most one service. A sid that is not found on the device is only
        // logged at debug level, and an empty list is returned.
        if ( device == null ) throw new g_2( "Device cannot be null" );
        ArrayList<ServiceDescription> list = new ArrayList<>( 1 );
        String   uuid = device.uuid;
        ServiceDescription  service = deviceStore.getService( uuid, filter.sid );
        if ( service != null ) {
            list.add( service );
        } else {
            SimpleLogger.debug( "RegistrarService", "service can't be found on device=" + uuid + ", sid=" + filter.sid, null );
        }
        return list;
    }

    @Override
    public void configureDevice(boolean enabled, int level, List<String> explorerIds) throws g_2 {

        SimpleLogger.debug( "RegistrarService", "set discoverable=" + enabled + ", explorers=" + new HashSet<>( explorerIds ), null );
        try {
            // Both branches resolve the explorer ids the same way and differ only in the flag
            // passed to setDiscoverable and the label used in failure reports. An
            // IllegalStateException from either branch becomes a g_2.
            if ( enabled ) {
                Set<String> ids = discoveryManager.resolveExplorerIds( explorerIds );
                discoveryManager.checkFailures( discoveryManager.setDiscoverable( ids, true ), "Start discoverable" );
            } else {
                Set<String> ids = discoveryManager.resolveExplorerIds( explorerIds );
                discoveryManager.checkFailures( discoveryManager.setDiscoverable( ids, false ), "Stop discoverable" );
            }
        } catch ( IllegalStateException x ) {
            throw new g_2( "Fail to change discoverability of the explorers", x );
        }
    }

    @Override
    public List<String> getDeviceIds() throws g_2 {
        return discoveryManager.getExplorerIds();
    }

    @Override
    public void deleteDeviceService(ServiceDescription description ) throws g_2 {

        Device localDevice = CymeRenUtil.getLocalDevice( true );
        // A missing local device or description makes this a logged no-op rather than an
        // exception.
        if ( localDevice == null || description == null ) {
            SimpleLogger.error( "RegistrarService", "Invalid service input for registerServiceInternal. localDevice: "
                    + (localDevice == null ? "nullDevice" : localDevice.uuid) + ", description : " + (description == null ? "nullDescription" : description.sid), null );
            return;
        }

        final String   sid = description.sid;
        SimpleLogger.info( "RegistrarService", "Trying to deRegister " + sid, null );

        // System services are never removed here; the call returns after logging.
        if ( systemServices.containsKey( sid ) ) {

            SimpleLogger.error( "RegistrarService", "Don't deregister system service=" + sid, null );
            return;
        }

        // The sid is taken out of three places in turn: the discoverable set under its own lock,
        // localServices, and the callback records. Entries in registeredServices stay.
        synchronized( discoverableServiceIds ) { discoverableServiceIds.remove( sid ); }
        localServices.remove( sid );

        final ServiceRecord record = callbackServices.remove( sid );

        SimpleLogger.error( "RegistrarService", "remove service from discovery manager, sid=" + sid, null );

        // Listeners are notified only when a callback record existed for the sid. They receive the
        // local device and the description stored in that record, not the argument.
        if ( record != null ) {

            // invokeCallbacks is synchronized on this service, so this notification cannot
            // interleave with invokeServiceRemovedCallback or start.
            invokeCallbacks( DiscoveryService.class,
                             new ConnectionListener<DiscoveryIface>() {

                                @Override
                                public void onFailure(int errorCode) throws g_2 {
                                    SimpleLogger.error( "RegistrarService", "Failed to connect to callback: " + errorCode, null );
                                }

                                @Override
                                public void accept(DiscoveryIface target) throws g_2 {
                                    target.serviceRemoved( localDevice, record.serviceDescription, null );
                                }

                            } );
        }
    }

    /**
     * Marks the record discoverable only when one of appIds equals the platform name. For example,
     * appIds [a, p] with platform name p gives true. The appIds list becomes the record's
     * channels, and an existing record with the same sid is replaced.
     */
    public final void storeServiceCallback(List<String> appIds, ServiceDescription serviceDescription, String appId) {

        SimpleLogger.info("RegistrarService", String.format("Registering service %s from package %s", serviceDescription.sid, appId), null);
        boolean supportDiscovery = false;
        String transport = PlatformManager.getInstance().getPlatformName();
        for (String app : appIds) {
            if (app.equals(transport)) {
                supportDiscovery = true;
                break;
            }
        }
        callbackServices.put(serviceDescription.sid, new ServiceRecord(serviceDescription, appIds, supportDiscovery, appId));
    }

    public final String getCallerAppId() {
        String appId;
        // A context from the server's contextHolder takes precedence. The platform core app id is
        // only the fallback when the holder returns null.
        e_2 cxt = WhisperPlayServer.contextHolder.get();
        if (cxt != null) {
            appId = cxt.g();
        } else {
            appId = PlatformCoreManager.getInstance().getAppId();
        }
        return appId;
    }

    @Override
    public DeviceCallback createDataExporter(String appId, String sid, int level, short version, int security) throws g_2 {

        // The caller's sid becomes the only channel of the new record, and it is also set as
        // callback.sid. The generated description sid is a different value.
        final ArrayList<String>  sids = new ArrayList<>();
        sids.add( sid );
        ServiceDescription newTemplate = new ServiceDescription(systemServiceTemplate);
        long   counter;
        // Incrementing under callbackLock gives each exporter a distinct number.
        synchronized (callbackLock) {
            counter = callbackCounter++;
        }
        // For example, counter 7 with appId "foo" gives "wlink_cb_7_foo", while a null or empty
        // appId gives "wlink_cb_7".
        newTemplate.sid = "wlink_cb_" + counter + (CompareUtils.isNullOrEmpty( appId ) ? "" : "_" + appId);
        newTemplate.setAccessLevel(level);
        newTemplate.setVersion( version );
        newTemplate.setSecurity(security);
        final ServiceDescription description = newTemplate;
        // The record is owned by the calling app from getCallerAppId, not by the appId argument.
        // The description is then published in deviceStore under the local device.
        storeServiceCallback( sids, description, getCallerAppId() );
        deviceStore.addService( description, CymeRenUtil.getLocalDevice( false ) );

        DeviceCallback   callback = new DeviceCallback( CymeRenUtil.getLocalDevice( true ),
                                                        description );
        callback.sid = sid;

        return callback;
    }


    @Override
    public void removeService( ServiceDescription description ) {

        // Removal and tag association are both delegated to the DeviceRegistry singleton.
        DeviceRegistry.getInstance().removeDataExporter( description );
    }

    @Override
    public void setServiceTags( ServiceDescription description,
                                List<String> sids ) {

        DeviceRegistry.getInstance().associateDataExporter( description, sids );
    }

    @Override
    public ServiceDescription addDeviceService(ServiceDescription description,
                                         List<String> appIds)
    throws g_2
    {
        // The checks run in a fixed order: null, a system sid, a callback-style name, then
        // security. Each failure throws a g_2 before any state changes.
        if ( description == null ) {
            throw new g_2( "Cannot register null service description" );
        }
        if (systemServices.containsKey(description.sid)) {
            throw new g_2("Cannot register taken system service names. Service name :" + description.sid);
        }
        if (CymeRenUtil.isCallbackDescription(description)) {
            throw new g_2("Cannot register service with callback name. Service name :" + description.sid);
        }

        // A nonzero security value, or an access level outside 0 to 2, needs the ChannelFactory
        // component. For example, accessLevel 3 with security 0 fails when that component is
        // absent.
        if (description.security != 0
                || (description.accessLevel != 0 && description.accessLevel != 1 && description.accessLevel != 2)) {
            if (!PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
                throw new g_2("Security not supported, cannot register service requiring Security");
            }
        }
        // a configured service may only be registered again by the app it was configured for
        if (registeredServices.containsKey(description.sid)) {
            ConfiguredController configuredController = registeredServices.get(description.sid);
            String appId = getCallerAppId();
            // A null caller id never matches, so such a caller is always rejected for a configured
            // sid.
            boolean overwriteAllowed = appId != null && appId.equals(configuredController.getLabel());
            if (overwriteAllowed) {
                // The configured description is returned and recorded in place of the caller's
                // one, and localServices is not touched on this path.
                ServiceDescription serviceDescription = configuredController.getConfig();
                storeServiceCallback(appIds, serviceDescription, configuredController.getLabel());
                // notifyAll must hold the controller's monitor, so threads waiting on that monitor
                // are woken only inside this block.
                synchronized (configuredController) {
                    configuredController.notifyAll();                           //notify anybody waiting
                }
                return serviceDescription;
            } else {
                throw new g_2("Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
            }
        }

        // Reassigns appData on the caller's own object before it is stored, so the returned
        // description is the truncated one.
        description.appData = CymeRenUtil.truncateAppData( description.appData, "RegistrarService" );
        localServices.put(description.sid, description);
        storeServiceCallback(appIds, description, getCallerAppId());
        return description;
    }


    @Override
    public void updateDeviceService(ServiceDescription description, List<String> explorers) throws g_2 {

        for (String explorer : explorers) {
        }
        // Delegates to setServiceEnabled with enabled set to true.
        setServiceEnabled(description, explorers, true);
    }


    @Override
    public void setServiceEnabled( ServiceDescription description,
                                   List<String> explorers,
                                   boolean enabled )
    throws g_2
    {
        try {
            // Starts the search on the given explorers with the enabled flag. A null explorer list
            // means every explorer.
            discoveryManager.startSearch( explorers, enabled );
        } catch ( IllegalStateException x ) {
            // A failure is only fatal for an explicit explorer list. When the search covers all
            // explorers, the IllegalStateException is logged at info level and the method returns
            // normally.
            if ( explorers != null ) {
                throw new g_2( "Search for all devices on explorers failed", x );
            } else {
                SimpleLogger.info( "RegistrarService", "Full search on SearchAll that ran into a problem on an individual explorer: " + x.getMessage(), null );
            }
        }
    }

    @Override
    public void deleteDevices( List<String> explorerIds ) throws g_2 {

        try {
            // Explorer failures surface as g_2, with the IllegalStateException as the cause.
            discoveryManager.stopSearch( explorerIds );
        } catch ( IllegalStateException x ) {
            throw new g_2( "Fail to cancel search on explorers", x );
        }
    }

    @Override
    public synchronized void start() {
        // The flag is set before the explorers start, so announceDiscoveryRecords is not skipped
        // once start has begun.
        discoveryStarted = true;
        discoveryManager.startExplorers();
    }

    @Override
    public synchronized void onDisconnected() {

        SimpleLogger.info( "RegistrarService", "Stopping Register Service", null );
        // Only runtime state is dropped: the flag, callback records, explorer state and all
        // listener connections. localServices, registeredServices and deviceStore keep their
        // entries.
        discoveryStarted = false;
        callbackServices.clear();
        explorerState.reset();
        callbackConnections.removeAllConnections();
    }

    @Override
    public List<DeviceRecord> getAllDeviceServices() {

        return deviceStore.getAllDeviceServices();
    }

    @Override
    public void removeDevice(String channel) {
        SimpleLogger.error("RegistrarService", "cymerenConsumerInit: " + channel, null);
        // The channel is compared with each record's owning appId. Removing entries while
        // iterating is allowed because ConcurrentHashMap iterators do not throw
        // ConcurrentModificationException. A null channel matches no record.
        for (Map.Entry<String, ServiceRecord> entry : callbackServices.entrySet()) {
            String sid = entry.getKey();
            if (channel != null && channel.equals(entry.getValue().appId)) {
                SimpleLogger.error("RegistrarService", "Cleaning up callback with id :" + sid, null);
                callbackServices.remove(sid);
                deviceStore.removeService(CymeRenUtil.getLocalUuid(), sid);
            }
        }
        SimpleLogger.info( "RegistrarService", "Removing all callbacks for app=" + channel, null );
        // After the records are gone, all listener connections belonging to the same app are
        // dropped from the cache.
        callbackConnections.removeDeviceCallbacksForApp(channel);
    }

    public void removeServiceCallback(String sid) {
        // Clears both the callback record and the local device's store entry for the sid.
        callbackServices.remove(sid);
        deviceStore.removeService(CymeRenUtil.getLocalUuid(), sid);
    }

    public void processConnectedDevice(Device connectedDevice, String inputChannel) {
        discoveryManager.processConnectedDevice(connectedDevice, inputChannel);
    }

    public void invokeServiceRemovedCallback(Transport transport, final ServiceDescription description, final Device device) {

        // A null description is logged and ignored instead of thrown.
        if (description == null) {
            StringBuffer b = new StringBuffer();
            if (description == null) {
                b.append(" Description");
            }
            SimpleLogger.error("RegistrarService", "Illegal arguments to serviceLost:" + b.toString(), null);
            return;
        }

        String transportName = transport.getName();
        // A transport without a name also ends the call after logging, before any callback is
        // built.
        if (transportName == null) {
            SimpleLogger.error("RegistrarService", "Invalid service input for invokeServiceRemovedCallback. device: " + device.uuid+ ", description : " + description.sid, null);
            return;
        }

        // One callback object is built and shared by every listener invoked below.
        final ServiceRemovedCallback   serviceRemovedCallback = new ServiceRemovedCallback( this,
                                                                                            device,
                                                                                            description,
                                                                                            transportName );
        String uuid = device.uuid;
        String sid = description.sid;

        synchronized(this) {
            // isCallbackAllowed depends only on uuid and sid, so it gives the same answer for
            // every listener in this loop.
            Set<DeviceCallback> callbacks = callbackConnections.getCallbacks(DiscoveryService.class);
            for (DeviceCallback callback : callbacks) {
                if (!isCallbackAllowed(uuid, sid)) {
                    SimpleLogger.debug( "RegistrarService", "Registrar callback skipped, callback=" + CymeRenUtil.describeCallback( callback ) + " for device :" + uuid, null);
                    continue;
                }
                callbackConnections.invokeCallback(callback, serviceRemovedCallback);
            }
        }
    }

    /**
     * Returns true for any sid without the prefix. For prefixed sids it reloads the device from
     * discoveryManager. If that lookup fails or finds no routes, the call is allowed. It returns
     * false as soon as any route key is in trustedChannels; routes only on other channels give
     * true.
     */
    public final boolean isCallbackAllowed(String uuid, String sid) {
        //callbacks for sids with this prefix are skipped when the device has a route on one of these channels
        if (sid.startsWith("amzn.aiv")) {
            Set<String> allowedChannels = trustedChannels;
            Device latestDevice = null;
            try {
                latestDevice = discoveryManager.getDeviceInfo(uuid, true);
            } catch (g_2 e) {
                SimpleLogger.warn( "RegistrarService", "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage(), null);
            }
            if (latestDevice != null && latestDevice.routeCount() != 0) {
                Set<String> routeChannels = latestDevice.routes.keySet();
                for (String channel : routeChannels) {
                    if (allowedChannels.contains (channel)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void stopDiscovery() {
        SimpleLogger.debug( "RegistrarService", "stop discovery", null );
        discoveryManager.stop();
    }

    public synchronized void invokeCallbacks(Class intf, ConnectionListener connectionListener)
    {
        // The same listener is invoked once for each registered callback of the interface. The
        // method is synchronized on this service.
        Set<DeviceCallback> callbacks = callbackConnections.getCallbacks(intf);
        SimpleLogger.debug( "RegistrarService", "Invoke callback, number of callbacks=" + callbacks.size(), null );
        for (DeviceCallback callbackInfo : callbacks) {
            callbackConnections.invokeCallback(callbackInfo, connectionListener);
        }
    }

    public synchronized void announceDiscoveryRecords(boolean onlyPlatform) {

        SimpleLogger.debug( "RegistrarService", "announce discovery records: started=" + discoveryStarted + ",force=" + onlyPlatform, null );
        // Before start or after onDisconnected this only logs; the flag is passed through as
        // onlyPlatform.
        if (discoveryStarted) {
            discoveryManager.reAnnounceDiscoveryRecords2(onlyPlatform);
        }
    }

    public final ConnectionInfo createServiceInfo( String uuid, ApiLevel level ) throws g_2 {

        ConnectionInfo   info = new ConnectionInfo();
        Device localDevice = CymeRenUtil.getLocalDevice( true );
        // mode 0, with isSet[0] marking the first optional field as set, and the local device come
        // first. The remote device is then chosen by API level, and an unmatched level leaves it
        // null.
        info.mode = 0;
        info.isSet[0] = true;
        info.localDevice = localDevice;
        Device device = null;

        switch ( level ) {
            case API_LEVEL1:
                device = getDevice( uuid );
                break;
            case API_LEVEL2:
                // Level 2 reads the DM2 device cache directly, and a miss becomes a g_2. Level 1
                // gets the same check inside getDevice.
                device = discoveryManager.dm2.deviceCache.getDevice( uuid );
                if ( device == null ) throw new g_2( "No device in DM2 with uuid=" + uuid );
                break;
            default:
                break;

        }

        info.remoteDevice = device;
        // The hash comes from deviceStore at the time of the call.
        info.hash = deviceStore.getServiceHashcode();
        return info;
    }


    @Override
    public ServiceDescription createService() {

        return emptyDescription;
    }

    @Override
    public j.a.a.h_2 getSession() {

        // Each call returns a new processor wrapping this service.
        return new ServiceProcessor<RegistrarService>( this );
    }

    public j.a.a.n.e_2 getInternalTransport(String appId) throws j.a.a.n.f_2 {

        // The argument is used as a sid key into callbackServices. An unknown key is logged and
        // yields null.
        ServiceRecord serviceRecord = callbackServices.get(appId);
        if (serviceRecord == null) {
            SimpleLogger.error("RegistrarService", "Service Id is not registered :" + appId, null);
            return null;
        }
        TransportChannelFactory  transport = null;
        // A discoverable record first tries the platform's own channel factory. When that is not
        // tried or gives null, the record's channels are tried in list order, and the first one
        // with a factory wins.
        if (serviceRecord.discoverable) {
            String transportName = PlatformManager.getInstance().getPlatformName();
            transport = PlatformManager.getInstance().getChannelFactory(null, transportName);
            if (transport == null) {
                transport = null;
            }
        }
        if (transport == null) {
            for (String channel : serviceRecord.channels) {
                transport = PlatformManager.getInstance().getChannelFactory(null, channel);
                if (transport != null) {
                    break;
                }
            }
        }
        SimpleLogger.debug( "RegistrarService", "Obtained internal channel :" + transport.getName(), null );

        TransportChannelFactory channelFactory = transport;
        String id = appId;

        e_2 appTransport;
        // Extended mode opens the alternate stream and any other mode opens the plain stream, both
        // for the same id with 0 as the second argument.
        if (CymeRenUtil.isExtendedMode(serviceRecord.serviceDescription.security)) {
            appTransport = channelFactory.openAlternateStream(id,0);
        } else {
            appTransport = channelFactory.openStream(id,0);
        }
        // Null streams and streams that are already CacheChannel are returned unwrapped.
        if (appTransport != null && ! (appTransport instanceof CacheChannel)) {
            SimpleLogger.debug( "RegistrarService", "Wrapping internal transport for: " + serviceRecord.serviceDescription, null);
            boolean disableAll = false;
            if (CymeRenUtil.isBasicMode(serviceRecord.serviceDescription.security)) {
                disableAll = true;
            }
            boolean cymerenWrapperTransportEnabled = false;
            if (PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
                cymerenWrapperTransportEnabled = true;
            }
            // Basic mode, when the ChannelFactory component exists, wraps the stream through that
            // component. Every other case wraps it in a CymeRenTransport.
            if (disableAll && cymerenWrapperTransportEnabled) {
                appTransport =  PlatformManager.getInstance().getComponent(ChannelFactory.class).createTransport(appTransport, null, null, null, null, null, null, null, 0, null, null, null);
            } else {
                appTransport =  new CymeRenTransport(appTransport, null, null, null, null, true, null, null, null, null, true, null, 0, null, null, null);
            }
        }
        return appTransport;
    }

    /**
     * Holds the list reference it is given as channels: appIds for registered services and a
     * one-element sid list for exporters. discoverable is fixed when the record is stored, and
     * appId is the owner that removeDevice and getDeviceNameBySid match against.
     */
    public static class ServiceRecord {
        public ServiceDescription serviceDescription;
        public List<String> channels;
        public boolean discoverable;
        public String appId;
        public ServiceRecord(ServiceDescription sd, List<String> channels, boolean discoverable, String appId) {
            serviceDescription = sd;
            this.channels = channels;
            this.discoverable = discoverable;
            this.appId = appId;
        }
    }

    @Override
    public Class<?>[] getCallbackInterfaces() {

        // A new array is built on each call, listing the same interfaces the constructor gave the
        // cache.
        return new Class[] { DiscoveryService.class, DiscoveryService2.class };
    }

    @Override
    public Object getPayload() {

        return this;
    }

    @Override
    public String getDeviceNameBySid(String sid) throws g_2 {
        // A configured controller's label takes precedence over a callback record's appId. A sid
        // found in neither map raises a g_2.
        ConfiguredController controller = registeredServices.get(sid);
        if (controller != null) {
            return controller.getLabel();
        }
        ServiceRecord serviceRecord = callbackServices.get(sid);
        if (serviceRecord != null) {
            return serviceRecord.appId;
        } else {
            throw new g_2("Unable to get AppId for service: " + sid);
        }
    }

}
