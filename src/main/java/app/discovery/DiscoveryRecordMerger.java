/*
 * Keeps a merged per-device view of the records that transports report and tells the
 * EndpointDiscoveryService host what changed. mergeRecord wraps one DeviceRecord, ignores
 * transports listed in excludedExplorers, and passes it to RecordStore.mergeDevices. That method
 * compares it with the StoredRecord under the same uuid and returns MergeResults describing
 * device, route and service changes. Non-empty results go to host.onServicesUpdated. The store
 * takes mergeLock before recordsLock wherever both are held, and DiscoveryManager2 reads and
 * writes host, lock and lastSessionId directly.
 */
package app.discovery;

import app.common.util.CompareUtils;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DiscoveryRecordMerger {

    /**
     * Receives onServicesUpdated, and DiscoveryManager2 sets its localDevice.
     */
    public final EndpointDiscoveryService host;
    public final RecordStore recordStore = new RecordStore();
    /**
     * Holds the transport ids whose records mergeRecord ignores and whose routes
     * dropRemovedServices strips; startExplorers clears it under lock.
     */
    public List<String> excludedExplorers = new ArrayList();
    public final Object lock = new Object();
    /**
     * The local device's stateHash as of the last startExplorers or re-announce; it is null until
     * one of them sets it.
     */
    public String lastSessionId = null;

    public DiscoveryRecordMerger(EndpointDiscoveryService host) {
        this.host = host;
    }

    /**
     * The host callback runs while lock is held, so the host receives results in merge order.
     */
    public void mergeRecord(Transport transport, DeviceRecord record) {
        ArrayList<DeviceRecord> list = new ArrayList();
        list.add(record);
        synchronized (this.lock) {
            if (!this.excludedExplorers.contains(transport.getTransportId())) {
                List<MergeResult> deviceResults = recordStore.mergeDevices(transport, list);
                if (!deviceResults.isEmpty()) {
                    this.host.onServicesUpdated(deviceResults);
                }
            }
        }
    }

    /**
     * For every stored record, removes the routes keyed by each excluded id and reports records
     * that lost at least one route. For example, with ["inet"] excluded, a record with inet and
     * cloud routes loses inet and is reported with routes [inet], while a record without inet is
     * not reported. The stored devices change in place, and the host is notified after both locks
     * are released.
     */
    public final void dropRemovedServices() {
        if (!this.excludedExplorers.isEmpty()) {
            RecordStore store = this.recordStore;
            List<String> routes = this.excludedExplorers;
            List<MergeResult> deviceResults = new ArrayList<>();
            synchronized (store.mergeLock) {
                synchronized (store.recordsLock) {
                    for (RecordStore.StoredRecord record : store.records.values()) {
                        MergeResult result = new MergeResult();
                        for (String route : routes) {
                            if (record.device.routes.remove(route) != null) {
                                MergeResult.addRoute(result, route);
                            }
                        }
                        if (result.routes != null) {
                            result.record = store.toRecord(record);
                            deviceResults.add(result);
                        }
                    }
                }
            }
            if (!deviceResults.isEmpty()) {
                this.host.onServicesUpdated(deviceResults);
            }
        }
    }

    /**
     * A null collection means no change of that kind, and the getters turn null into an empty
     * collection. mergeDevice treats all nulls together with deviceChanged false as no change.
     */
    public static class MergeResult {

        public boolean deviceChanged;
        public DeviceRecord record;
        public List<String> routes;
        public Map<String, ServiceDescription> foundServices;
        public Map<String, ServiceDescription> lostServices;
        public Map<String, ServiceDescription> changedServices;

        public MergeResult() {
            this.routes = null;
            this.foundServices = null;
            this.lostServices = null;
            this.changedServices = null;
        }

        public List<String> getRoutes() {
            return this.routes == null ? Collections.emptyList() : this.routes;
        }

        public Map<String, ServiceDescription> getFoundServices() {
            return this.foundServices == null ? Collections.<String, ServiceDescription>emptyMap() : this.foundServices;
        }

        public Map<String, ServiceDescription> getChangedServices() {
            return this.changedServices == null ? Collections.<String, ServiceDescription>emptyMap() : this.changedServices;
        }

        /**
         * The list is created lazily, so routes stays null until a route is actually added.
         */
        public static void addRoute(MergeResult result, String route) {
            if (result.routes == null) {
                result.routes = new ArrayList<>();
            }
            result.routes.add(route);
        }

        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer("MergeResult");
            buf.append(" uuid=").append(this.record.device.uuid);
            buf.append(" acct=").append(this.record.device.stateHash);
            buf.append(" deviceChanged=").append(this.deviceChanged);
            buf.append(" routesChanged=").append(getRoutes());
            buf.append(" svcFound=").append(this.getFoundServices().keySet());
            buf.append(" svcLost=").append((this.lostServices == null ? Collections.emptyMap() : this.lostServices).keySet());
            buf.append(" svcs=[");
            // Equal counts of found and stored services are taken to mean the lists match, so the
            // services are not printed twice.
            if (this.record.services == null || this.getFoundServices().size() == this.record.services.size()) {
                buf.append("<same_as_found>]");
            } else {
                for (ServiceDescription service : this.record.services) {
                    buf.append(service.sid).append(" ");
                }

                buf.append("]");
            }

            buf.append(" svcChanged=").append(this.getChangedServices().keySet());
            return buf.toString();
        }
    }

    /**
     * Holds one StoredRecord per uuid; mergeLock serialises merges and reads, and recordsLock also
     * guards puts into records.
     */
    public static class RecordStore {
        public Map<String, StoredRecord> records = new HashMap();
        public final Object recordsLock = new Object();
        public final Object mergeLock = new Object();

        public RecordStore() {
        }

        /**
         * Each result holds a copy of the device with only the matching service.
         */
        public List<DeviceRecord> getRecordsWithService(String serviceType) {
            List<DeviceRecord> devices = new ArrayList();
            synchronized (this.mergeLock) {
                for (StoredRecord record : this.records.values()) {
                    if (record.services.containsKey(serviceType)) {
                        List<ServiceDescription> services = new ArrayList(1);
                        services.add(record.services.get(serviceType));
                        devices.add(new DeviceRecord(new Device(record.device), services));
                    }
                }
                return devices;
            }
        }

        /**
         * Updates are merged in order, and those with no change return null and are dropped, so
         * the list can be shorter than updates or empty.
         */
        public List<MergeResult> mergeDevices(Transport transport, List<DeviceRecord> updates) {
            List<MergeResult> results = new ArrayList();
            synchronized (this.mergeLock) {
                for (DeviceRecord update : updates) {
                    MergeResult result = mergeDevice(transport, update.device, update.services);
                    if (result != null) {
                        results.add(result);
                    }
                }
                return results;
            }
        }

        /**
         * Reports every record as changed, removes any "cloud" route and reports it as a route
         * change, and removes the "tcommDeviceSerial" attribute when present. These removals
         * change the stored devices in place.
         */
        public List<MergeResult> snapshotRecords() {
            List<MergeResult> results;
            synchronized (this.mergeLock) {
                synchronized (this.recordsLock) {
                    results = new ArrayList<>(this.records.size());
                    for (StoredRecord serializableDeviceServices : this.records.values()) {
                        MergeResult result = new MergeResult();
                        result.deviceChanged = true;
                        if (serializableDeviceServices.device.routes.remove("cloud") != null) {
                            MergeResult.addRoute(result, "cloud");
                        }

                        if (serializableDeviceServices.device.deviceInfo != null && serializableDeviceServices.device.deviceInfo.attributes != null && serializableDeviceServices.device.deviceInfo.attributes.values != null) {
                            CompareUtils.isBlank(serializableDeviceServices.device.deviceInfo.attributes.values.remove("tcommDeviceSerial"));
                        }

                        result.record = this.toRecord(serializableDeviceServices);
                        results.add(result);
                    }
                }
            }

            return results;
        }

        /**
         * Keeps only services that pass isWithinLevel at the device's rank and returns null when
         * nothing changed. A new uuid reports all kept services, a device change and this
         * transport's route. An existing uuid diffs its services, merges its device info, carries
         * its routes over and then updates this transport's route.
         */
        public MergeResult mergeDevice(Transport explorer, Device device, List<ServiceDescription> serviceDescriptions) {
            MergeResult result = new MergeResult();
            int selfRank = CymeRenUtil.rankAgainstLocal(device);
            Map<String, ServiceDescription> services = new HashMap();
            for (ServiceDescription svc : serviceDescriptions) {
                if (CymeRenUtil.isWithinLevel(svc, selfRank)) {
                    services.put(svc.sid, svc);
                }
            }
            Device updatedDevice = new Device();
            synchronized (this.mergeLock) {
                StoredRecord existing = records.get(device.uuid);
                if (existing == null) {
                    CompareUtils.mergeServices(null, services, result);
                    result.deviceChanged = true;
                    CompareUtils.copyDevice(device, updatedDevice);
                    MergeResult.addRoute(result, explorer.getTransportId());
                    Route route = device.routes.get(explorer.getTransportId());
                    // The incoming device must carry a route for the explorer's transport id;
                    // otherwise requireNonNull throws a NullPointerException.
                    Route r = new Route(Objects.requireNonNull(route));
                    // For an "inet" route the copy keeps an empty uri and no hardware address.
                    if (explorer.getTransportId().equals("inet")) {
                        r.uri = "";
                        r.hardwareAddr = null;
                    }
                    updatedDevice.putRoute(explorer.getTransportId(), r);
                } else {
                    CompareUtils.mergeServices(existing.services, services, result);
                    result.deviceChanged = CompareUtils.mergeDeviceInfo(existing.device, device, updatedDevice);
                    for (Map.Entry<String, Route> currentRouteEntry : existing.device.routes.entrySet()) {
                        // A cloud route survives only if the merged device has a stateHash. For
                        // example, existing routes {cloud, inet} with a null hash keep only inet,
                        // and "cloud" is reported as a changed route.
                        if (updatedDevice.stateHash != null || !currentRouteEntry.getKey().equals("cloud")) {
                            updatedDevice.putRoute(currentRouteEntry.getKey(), currentRouteEntry.getValue());
                        } else {
                            MergeResult.addRoute(result, "cloud");
                        }
                    }
                    if (CompareUtils.updateRoutes(updatedDevice, device, explorer.getTransportId())) {
                        MergeResult.addRoute(result, explorer.getTransportId());
                    }
                }
                // The record is stored only when something changed. It replaces the previous entry
                // and holds only the filtered services from this update.
                if (!(result.foundServices == null && result.lostServices == null && !result.deviceChanged && result.routes == null && result.changedServices == null)) {
                    StoredRecord storedRecord = new StoredRecord(updatedDevice, services);
                    result.record = toRecord(storedRecord);
                    synchronized (this.recordsLock) {
                        this.records.put(updatedDevice.uuid, storedRecord);
                    }
                    WhisperLogger.info3("DiscoveryManager2", "merge() " + explorer.getName() + " " + result.toString(), null);
                } else {
                    WhisperLogger.info3("DiscoveryManager2", "merge() " + explorer.getName() + " noChanges uuid=" + device.uuid, null);

                    return null;
                }
            }
            return result;
        }

        /**
         * The device is copied, and services stays null when the map is empty rather than becoming
         * an empty list.
         */
        public final DeviceRecord toRecord(StoredRecord record) {
            DeviceRecord rec = new DeviceRecord();
            rec.device = new Device(record.device);
            for (ServiceDescription service : record.services.values()) {
                if (rec.services == null) {
                    rec.services = new ArrayList<>();
                }
                rec.services.add(service);
            }
            return rec;
        }

        /**
         * services is keyed by sid, as mergeDevice builds it.
         */
        public static class StoredRecord {
            public Device device;
            public Map<String, ServiceDescription> services;

            public StoredRecord(Device device, Map<String, ServiceDescription> services) {
                this.device = device;
                this.services = services;
            }
        }
    }
}
