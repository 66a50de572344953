/*
 * Tracks devices and services reported by transports and keeps the shared device store and the
 * registrar callbacks in step. deviceFound2 and deviceLost2 change per-device records while
 * holding the store's monitor, then fire service callbacks after releasing it; serviceAdded and
 * serviceLost do the same for single services. The explorer control methods look transports up by
 * name in the platform manager's map, collect the ids that are unknown or throw, and in most cases
 * turn them into an IllegalStateException. startExplorers must run before checkDevices, because it
 * starts the verifier threads and sets the started flag that checkDevices requires.
 * reAnnounceDiscoveryRecords2 and ServiceExchangeTask feed records into the DiscoveryRecordMerger
 * held in merger.
 */
package app.discovery;

import app.common.util.CompareUtils;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.RegistrarCallback;
import app.discovery.rpc.ServiceDescription;
import registrar.tasks.DeviceChannelKey;
import registrar.tasks.DeviceFoundDispatcher;
import registrar.tasks.DeviceFoundVerifier;
import registrar.tasks.DeviceLostDispatcher;
import registrar.tasks.DeviceLostVerifier;
import registrar.tasks.DiscoveryDispatchers;
import registrar.tasks.VerificationTimer;
import app.services.registrar.PlatformCoreManager;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * startExplorers hands this manager to each transport as its listener through explorer.connect.
 */
public class DiscoveryManager2 implements Listener {
    // Discovery tasks come from several different threads, even though they
    // all ultimately lead to updates of the deviceRegistry. The deviceRegistry
    // handles synchronization of its own operations. Two service exchange
    // tasks for the same device could race and corrupt its device/service
    // records. To prevent this only one exchange task per device is allowed to
    // run at a time, tracked by the exchangingDevices field.

    public final RegistrarService context;
    /**
     * Same object as context.deviceStore; its monitor is the lock this class holds for every read
     * and write of its entries map.
     */
    public final DiscoveryStore deviceRegistry;
    /**
     * Holds the found and lost dispatchers that startExplorers starts once and checkDevices
     * resets.
     */
    public final DiscoveryDispatchers connectivityVerifier;
    /**
     * Holds the uuids of devices that have a ServiceExchangeTask running. The set is synchronized
     * so that add and remove from different threads are atomic, and add returning false is how a
     * second task for the same uuid backs off.
     */
    public final Set<String> exchangingDevices;
    /**
     * Built from the endpoint service passed to the constructor; it is shared by
     * reAnnounceDiscoveryRecords2, startExplorers and ServiceExchangeTask.
     */
    public DiscoveryRecordMerger merger;

    public DiscoveryManager2(RegistrarService context, EndpointDiscoveryService endpointService) {
        this.context = context;
        this.deviceRegistry = context.deviceStore;
        this.connectivityVerifier = new DiscoveryDispatchers(this);
        this.exchangingDevices = Collections.synchronizedSet(new HashSet<String>());
        this.merger = new DiscoveryRecordMerger(endpointService);
    }

    /**
     * Returns true when the device is new to the store or when updateService reports a change for
     * this transport, and false for the local device. The known devices are copied while the lock
     * is held, and the lock is released before the duplicate search, because deviceLost2 takes the
     * same lock itself.
     */
    public boolean deviceFound2(Transport transport, Device device) {
        if (CymeRenUtil.isLocalDevice(device)) {
            WhisperLogger.error("DiscoveryManager", "Local device re-discovered again! This should not happen", null);
            return false;
        }
        List<Device> devices;
        synchronized (this.deviceRegistry) {
            DiscoveryStore store = this.deviceRegistry;
            // The copy lets the cdsId search below run without holding the store's monitor;
            // entries for which getDevice returns null are skipped.
            devices = new ArrayList<>(store.entries.size());
            for (Map.Entry<String, DeviceServicesRecord> entry : store.entries.entrySet()) {
                Device known = store.getDevice(entry, true);
                if (known != null) {
                    devices.add(known);
                }
            }
        }
        // look for an already known device with the same CDS id
        Device dupDevice = null;
        String cdsId = device.cdsId;
        // The match ignores case, a blank id on either side never matches, and only the first
        // match is used.
        if (!CompareUtils.isBlank(cdsId) && devices.size() != 0) {
            for (Device d : devices) {
                String cdsId2 = d.cdsId;
                if (!CompareUtils.isBlank(cdsId2) && cdsId.equalsIgnoreCase(cdsId2)) {
                    WhisperLogger.debug("WPDeviceUtil", "Found CdsId in list:" + CymeRenUtil.describeDevice(d), null);
                    dupDevice = d;
                    break;
                }
            }
        }
        // Stays null unless the duplicate is the type-5 device, so only that case replays
        // services.
        List<ServiceDescription> transferredServices = null;
        if (dupDevice != null) {
            // 5 is the WhisperCast display device type
            if (dupDevice.deviceType == 5) {
                WhisperLogger.info3("DiscoveryManager", "Found duplicate WhisperCast device - removing and transferring services", null);
                // These services are read under the duplicate's uuid before
                // the duplicate is torn down. They are replayed only if the add below reports a
                // change.
                List<ServiceDescription> services = this.deviceRegistry.getServicesOf(dupDevice.uuid);
                // deviceLost2 runs with the same transport, so removal callbacks for the
                // duplicate's services fire before the new device is added.
                deviceLost2(transport, dupDevice);
                transferredServices = services;
            } else {
                // Any other duplicate is only logged, and both records remain in the store.
                WhisperLogger.debug("DiscoveryManager", "Found CDS Duplicate that is not a WhisperCastDisplay! New Device=" +
                        CymeRenUtil.describeDevice(device) + " duplicate=" + CymeRenUtil.describeDevice(dupDevice), null);
            }
        }
        boolean deviceAdded = false;
        DeviceServicesRecord record;
        // Lookup, creation and updateService share one synchronized block, so two threads
        // reporting the same uuid cannot both create a record.
        synchronized (this.deviceRegistry) {
            DiscoveryStore store = this.deviceRegistry;
            String key = device.uuid;
            record = store.entries.get(key);
            if (record == null) {
                record = new DeviceServicesRecord(device, null);
                this.deviceRegistry.entries.put(key, record);
                deviceAdded = true; // new device
            }
            // Because of |=, a newly created record reports true even when updateService returns
            // false; an existing record with unchanged data reports false.
            deviceAdded |= record.updateService(transport, device);
        }
        WhisperLogger.info3("DiscoveryManager", "deviceFound(): uuid=" + CymeRenUtil.describeDevice(device) + " explorer=" + transport.getName() + " updated=" + deviceAdded, null);
        // Each transferred service goes through serviceAdded under the new device, which stores it
        // and may fire the added callback.
        if (deviceAdded) {
            if (transferredServices != null) {
                for (ServiceDescription svc : transferredServices) {
                    WhisperLogger.debug("DiscoveryManager", "service transferred: device=" + CymeRenUtil.describeDevice(device) + ", service=" + svc.sid, null);
                    serviceAdded(transport, svc, device);
                }
            }
        }
        return deviceAdded;
    }

    /**
     * The services are read before the record is touched, so the callbacks report what the device
     * had when it was lost. A uuid missing from the store, or a false result from disableService,
     * fires no callbacks, and the callbacks run after the lock is released.
     */
    public void deviceLost2(Transport transport, Device device) {
        List<ServiceDescription> services = this.deviceRegistry.getServicesOf(device.uuid);

        boolean removed = false;
        synchronized (this.deviceRegistry) {
            DiscoveryStore store = this.deviceRegistry;
            String key = device.uuid;
            if (store.entries.containsKey(key)) {
                DeviceServicesRecord record = store.entries.get(key);
                removed = record.disableService(transport);
            }
        }
        WhisperLogger.debug("DiscoveryManager", "deviceLost(): uuid=" + CymeRenUtil.describeDevice(device) + " explorer=" + transport.getName() + " updated=" + removed, null);
        if (removed) {
            if (services != null) {
                for (ServiceDescription svc : services) {
                    this.context.invokeServiceRemovedCallback(transport, svc, device);
                }
            }
        }
    }

    /**
     * Returns null for a blank id or for an id missing from the transports map; the callers below
     * count null as a failure.
     */
    public Transport getExplorer(String explorerId) {
        if (CompareUtils.isBlank(explorerId)) {
            return null;
        }
        return PlatformCoreManager.getInstance2().transports.get(explorerId);
    }

    public Collection<Transport> getExplorers() {
        return PlatformCoreManager.getInstance2().transports.values();
    }

    /**
     * Pushes the current service changes to every explorer. When the local device's stateHash is
     * not the same text as the last one seen, it first resumes the "tcomm" transport, installs the
     * new local device on the host and re-announces every stored record.
     */
    public void reAnnounceDiscoveryRecords2(boolean includeServices) {
        ServiceChanges serviceUpdates = this.context.explorerState.getUpdate();
        WhisperLogger.debug("DiscoveryManager", "reAnnounceDiscoveryRecords() update" + "=" + serviceUpdates, null);

        DiscoveryRecordMerger m = this.merger;
        String oldSessionId = m.lastSessionId;
        Device localDevice = CymeRenUtil.getLocalDevice(false);
        // The old value was saved above, so the next call compares against this hash.
        m.lastSessionId = localDevice.stateHash;
        if (!CompareUtils.sameText(oldSessionId, m.lastSessionId)) {
            // session changed - update discovery host and announce records
            // as new devices
            Transport transport = null;
            // Takes the first transport named "tcomm"; when none exists, the resume step is
            // skipped.
            for (Transport t : PlatformCoreManager.getInstance2().transports.values()) {
                if ("tcomm".equals(t.getName())) {
                    transport = t;
                    break;
                }
            }
            if (transport != null) {
                transport.resume();
            }
            // The merger's lock keeps mergeRecord from interleaving with the swap and the
            // snapshot. snapshotRecords marks every record as changed, so the host receives a full
            // re-announcement.
            synchronized (m.lock) {
                EndpointDiscoveryService host = m.host;
                synchronized (host.localDeviceLock) {
                    host.localDevice = localDevice;
                }
                List<DiscoveryRecordMerger.MergeResult> deviceResults = m.recordStore.snapshotRecords();
                if (!deviceResults.isEmpty()) {
                    m.host.onServicesUpdated(deviceResults);
                }
            }
        }
        // An exception from one explorer is logged and the loop goes on to the next, so one
        // failure does not stop the others.
        for (Transport explorer : getExplorers()) {
            try {
                explorer.setState(serviceUpdates, includeServices);
            } catch (Exception e) {
                WhisperLogger.error("DiscoveryManager", "Explorer " + (explorer != null ? explorer.getName() : "null") + " failed adding discovery record for " + serviceUpdates.added, e);
            }
        }
    }

    /**
     * The service is always added to the store. The callback fires only when isWithinLevel accepts
     * the service at the device's rank against the local device; otherwise it is logged and
     * skipped.
     */
    public void serviceAdded(Transport transport, ServiceDescription service, Device device) {
        this.deviceRegistry.addService(service, device);
        RegistrarService context = this.context;
        if (CymeRenUtil.isWithinLevel(service, CymeRenUtil.rankAgainstLocal(device))) {
            String explorerId = transport.getName();
            context.invokeCallbacks(RegistrarCallback.class, new ServiceAddedInvoker(context, device, service, explorerId));
        } else {
            WhisperLogger.debug("RegistrarService", "Service :" + service + ": from device :" + CymeRenUtil.describeDevice(device)
                    + " to be accessed from this device. Skipping serviceAdded callback", null);
        }
    }

    /**
     * The removal callback fires only when removeService reports a removal, so a repeated loss of
     * the same sid fires it once.
     */
    public void serviceLost(Transport transport, ServiceDescription service, Device device) {
        WhisperLogger.debug("DiscoveryManager", "serviceLost: device=" + device.uuid + ", service=" + service.sid + ", explorer=" + transport.getName(), null);
        if (this.deviceRegistry.removeService(device.uuid, service.sid)) {
            this.context.invokeServiceRemovedCallback(transport, service, device);
        }
    }

    /**
     * The started flag keeps the verifier threads from starting twice, and each dispatcher's
     * thread is created and started under that dispatcher's own monitor. The merger is then given
     * the local device and session id, its exclusions are cleared, and every explorer is connected
     * with the current service changes.
     */
    public void startExplorers() {
        WhisperLogger.debug("DiscoveryManager", "starting explorers", null);
        DiscoveryDispatchers verifier = this.connectivityVerifier;
        if (verifier.started) {
            WhisperLogger.warning("ConnectivityVerifier", "Already started, don't start again", null);
        } else {
            DeviceLostDispatcher lostDispatcher = verifier.lostDispatcher;
            synchronized (lostDispatcher) {
                lostDispatcher.executor.prepare(1);
                (lostDispatcher.verifierThread = new DeviceLostVerifier(lostDispatcher, lostDispatcher.manager, lostDispatcher.executor)).start();
            }
            DeviceFoundDispatcher foundDispatcher = verifier.foundDispatcher;
            synchronized (foundDispatcher) {
                foundDispatcher.executor.prepare(6);
                (foundDispatcher.verifierThread = new DeviceFoundVerifier(foundDispatcher, foundDispatcher.manager, foundDispatcher.executor, foundDispatcher.listener)).start();
            }
            verifier.started = true;
        }
        DiscoveryRecordMerger m = this.merger;
        Device localDevice = CymeRenUtil.getLocalDevice(false);
        EndpointDiscoveryService host = m.host;
        synchronized (host.localDeviceLock) {
            host.localDevice = localDevice;
        }
        // Recording the hash here means the next reAnnounceDiscoveryRecords2 re-announces only if
        // the hash changes after start.
        m.lastSessionId = localDevice.stateHash;
        synchronized (m.lock) {
            // Clearing the list lets mergeRecord accept records from every transport again.
            m.excludedExplorers.clear();
        }
        List<Transport> removed = new ArrayList<>();
        ServiceChanges services = this.context.explorerState.getUpdate();
        WhisperLogger.debug("DiscoveryManager", "update" + "=" + services, null);

        for (Transport explorer : getExplorers()) {
            explorer.connect(this, this.context, services);
        }
        PlatformCoreManager pcm = PlatformCoreManager.getInstance2();
        for (Transport explorer : removed) {
            String id = explorer.getName();
            pcm.transports.remove(id).stop(false);
        }
    }

    /**
     * A null list means every known explorer. Every id is tried before failures are reported; for
     * example, with ids [a, b] where b is unknown, a is enabled and then "Start search failed on
     * explorers, explorers ids=[b]" is thrown.
     */
    public void startSearch(List<String> explorerIds, boolean restart) throws IllegalStateException {
        List<String> ids = resolveExplorerIds(explorerIds);
        Set<String> failedExplorers = new HashSet<>();
        for (String id : ids) {
            Transport explorer = getExplorer(id);
            if (explorer != null) {
                try {
                    explorer.setEnabled(restart);
                } catch (Throwable t) {
                    WhisperLogger.debug("DiscoveryManager", "Fail to search on explorer, explorer id=" + explorer.getName(), null);
                    failedExplorers.add(explorer.getName());
                }
            } else {
                failedExplorers.add(id);
            }
        }
        checkFailures(failedExplorers, "Start search");
    }

    /**
     * Works like startSearch but calls refreshTransport; failures are collected by the requested
     * id.
     */
    public void stopSearch(List<String> explorerIds) throws IllegalStateException {
        List<String> ids = resolveExplorerIds(explorerIds);
        Set<String> failedExplorers = new HashSet<>();
        for (String id : ids) {
            Transport explorer = getExplorer(id);
            if (explorer != null) {
                try {
                    explorer.refreshTransport();
                } catch (Throwable t) {
                    WhisperLogger.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + id, t);
                    failedExplorers.add(id);
                }
            } else {
                failedExplorers.add(id);
            }
        }
        checkFailures(failedExplorers, "Stop search");
    }

    /**
     * Throws if called before startExplorers, and a null or empty list only logs. Otherwise the
     * found dispatcher's devicesToVerify is replaced with keys for the given devices, expired
     * timers are dropped from pendingVerifications, and the lost dispatcher's pendingDevices is
     * cleared, each under the owning dispatcher's monitor.
     */
    public void checkDevices(List<Device> devices) {
        DiscoveryDispatchers verifier = this.connectivityVerifier;
        if (!verifier.started) {
            throw new IllegalStateException("Can't check devices before validator is started");
        }
        if (devices == null || devices.isEmpty()) {
            WhisperLogger.info3("ConnectivityVerifier", "No devices to verifiy, return", null);
        } else {
            DeviceFoundDispatcher foundDispatcher = verifier.foundDispatcher;
            synchronized (foundDispatcher) {
                Set<DeviceChannelKey> keys = foundDispatcher.toChannelKeys(devices);
                foundDispatcher.devicesToVerify.clear();
                foundDispatcher.devicesToVerify.addAll(keys);
            }
            foundDispatcher = verifier.foundDispatcher;
            synchronized (foundDispatcher) {
                Iterator<Map.Entry<DeviceChannelKey, VerificationTimer>> iterator = foundDispatcher.pendingVerifications.entrySet().iterator();
                // Iterator.remove is used because removing through the map during this loop would
                // break the iteration.
                while (iterator.hasNext()) {
                    if (iterator.next().getValue().isExpired()) {
                        iterator.remove();
                    }
                }
            }
            DeviceLostDispatcher lostDispatcher = verifier.lostDispatcher;
            synchronized (lostDispatcher) {
                lostDispatcher.pendingDevices.clear();
            }
        }
    }

    /**
     * Unlike startSearch this returns the failed ids instead of throwing. explorerIds is not
     * passed through resolveExplorerIds, so it must be non-null.
     */
    public final Set<String> setDiscoverable(List<String> explorerIds, boolean exclusive) {
        Set<String> failedExplorers = new HashSet<>();
        for (String id : explorerIds) {
            Transport explorer = getExplorer(id);
            if (explorer != null) {
                try {
                    if (exclusive) {
                        explorer.close();
                    } else {
                        explorer.reset();
                    }
                } catch (Throwable t) {
                    WhisperLogger.debug("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + id, t);
                    failedExplorers.add(id);
                }
            } else {
                failedExplorers.add(id);
            }
        }
        return failedExplorers;
    }

    /**
     * The ids follow the iteration order of the platform's transports map.
     */
    public List<String> getExplorerIds() {
        Collection<Transport> explorers = getExplorers();
        List<String> ids = new ArrayList<>(explorers.size());
        for (Transport explorer : explorers) {
            ids.add(explorer.getName());
        }
        return ids;
    }

    /**
     * A null list becomes every explorer name; an empty list is returned as is, so no explorer is
     * touched.
     */
    public final List<String> resolveExplorerIds(List<String> explorerIds) {
        if (explorerIds == null) {
            return getExplorerIds();
        }
        return explorerIds;
    }

    /**
     * Matches on getTransportId rather than getName, and explorerType must be non-null.
     */
    public Set<Transport> getExplorersOfType(String explorerType) {
        Collection<Transport> explorers = getExplorers();
        Set<Transport> matchingExplorers = new HashSet<>(explorers.size() * 2);
        for (Transport explorer : explorers) {
            if (explorerType.equals(explorer.getTransportId())) {
                matchingExplorers.add(explorer);
            }
        }
        return matchingExplorers;
    }

    /**
     * Does nothing when the set is empty; otherwise the message names the action and the failed
     * ids.
     */
    public final void checkFailures(Set<String> failedExplorers, String action) {
        if (!failedExplorers.isEmpty()) {
            throw new IllegalStateException(action + " failed on explorers, explorers ids=" + failedExplorers);
        }
    }

    /**
     * At most one task per uuid runs its body at a time, and a second task returns at once instead
     * of waiting. It looks up a record for serviceType, builds one when none is found, and merges
     * it through the first StandardTransport whose transport id equals explorerType.
     */
    public class ServiceExchangeTask implements Runnable {
        public final Transport explorer;
        public final Device device;
        public final String serviceType;
        public final String explorerType;

        public ServiceExchangeTask(Device device, Transport explorer, String serviceType, String explorerType) {
            this.explorer = explorer;
            this.device = device;
            this.serviceType = serviceType;
            this.explorerType = explorerType;
        }

        @Override
        public void run() {
            StandardTransport standardExplorer = null;
            // A false result means another task already holds this uuid.
            if (!exchangingDevices.add(this.device.uuid)) {
                WhisperLogger.info3("DiscoveryManager", "Services already being exchanged for :" + this.device.uuid, null);
                return;
            }

            try {
                DeviceRecord record = CompareUtils.findRecord(this.device, this.serviceType, deviceRegistry, DiscoveryManager2.this, this.explorer, false);
                if (record == null) {
                    record = CompareUtils.buildRecord(this.device, DiscoveryManager2.this, this.explorerType, this.explorer, deviceRegistry);
                }
                if (record != null) {
                    DiscoveryRecordMerger m = merger;
                    for (Transport t : getExplorers()) {
                        if (t instanceof StandardTransport && t.getTransportId().equals(this.explorerType)) {
                            standardExplorer = (StandardTransport) t;
                            break;
                        }
                    }
                    m.mergeRecord(standardExplorer, record);
                }
            } finally {
                // The release sits in finally so that an exception cannot leave the uuid blocked
                // for later tasks.
                exchangingDevices.remove(this.device.uuid);
            }
        }
    }
}
