/*
 * Keeps one device's view as seen through several discovery transports: a base Device copy, the
 * service descriptions it advertises, an enabled flag per transport name, and a per-transport
 * Device holding that transport's inet routes. updateService and disableService change the flags
 * and merge incoming device data. Routes from transports whose id is inet go into the
 * per-transport records, and other routes go into the base record. buildRecord and its variants
 * then assemble an output Device whose inet route comes from the best-ranked transport in
 * priorityOrder. Most methods lock on this instance, and the unlocked helpers that read the same
 * maps are called from within the locked ones.
 */
package app.discovery;

import app.discovery.rpc.AppInfo;
import app.link.core.rpc.Device;
import app.discovery.rpc.DeviceInfo;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.services.registrar.PlatformCoreManager;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import base.util.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DeviceServicesRecord {
    /**
     * Result of updateDeviceInfo: changed is true when any field or route was altered, and inet is
     * true when the transport's id is "inet" so its route went into a per-transport record.
     */
    public static class UpdateResult {
        public boolean changed;
        public boolean inet;

        public UpdateResult(boolean changed, boolean inet) {
            this.changed = changed;
            this.inet = inet;
        }
    }

    /**
     * Copy of the constructor's device with routes cleared. It stays null when the constructor got
     * a null device, and updateDeviceInfo then changes nothing.
     */
    public Device baseRecord;
    /**
     * Service descriptions keyed by sid. A later putService with the same sid replaces the entry
     * unless isSameAs reports no difference.
     */
    public final Map<String, ServiceDescription> services;
    /**
     * Enabled flag per transport name. An absent name counts as disabled, and disabling keeps the
     * key with false rather than removing it.
     */
    public final Map<String, Boolean> enabled;
    /**
     * Per-transport records keyed by transport name. getOrCreateRecord creates entries lazily,
     * including from read paths such as buildRecord and logInetExplorers.
     */
    public Map<String, Device> serviceRecords;
    /**
     * Ranking used by firstMatchingName. Only names present in this list can ever supply
     * buildRecord's inet route.
     */
    public LinkedList<String> priorityOrder;

    public DeviceServicesRecord(Device deviceRecord, ServiceDescription serviceDescription) {
        if (deviceRecord != null) {
            // Routes are cleared on the copy, so it gains routes only when updateDeviceInfo later
            // syncs non-inet routes into it.
            this.baseRecord = new Device(deviceRecord);
            this.baseRecord.routes = null;
        }
        this.services = new HashMap();
        if (serviceDescription != null) {
            this.services.put(serviceDescription.sid, serviceDescription);
        }
        this.enabled = new HashMap();
        this.serviceRecords = new HashMap();
        this.priorityOrder = new LinkedList();
        // default priority: mdns first, then tclocal
        synchronized (this) {
            this.priorityOrder.clear();
            this.priorityOrder.addFirst("tclocal");
            this.priorityOrder.addFirst("mdns");
        }
    }

    /**
     * Copies the base record and adds the inet route of one transport, chosen by priorityOrder
     * among enabled names. For example, with mdns disabled and tclocal enabled, tclocal is chosen.
     * The chosen record comes from getOrCreateRecord, so an empty record may be created and the
     * route put may be null.
     */
    public final synchronized Device buildRecord() {
        Device combinedRecord = new Device(this.baseRecord);
        String bestRoute = firstMatchingName(getEnabledNames());
        if (bestRoute == null) {
            // This fallback accepts names with any flag, even false, so with both mdns and tclocal
            // present but disabled, mdns still supplies the route.
            bestRoute = firstMatchingName(this.enabled.keySet());
        }
        if (bestRoute != null) {
            combinedRecord.putRoute("inet", routeFor(getOrCreateRecord(bestRoute), "inet"));
        }
        return combinedRecord;
    }

    /**
     * Not synchronized. Per-transport routes are keyed by service-record name, and the base
     * record's own routes are then laid over them by their route names, winning on any key clash.
     */
    public Device buildRouteRecord() {
        Device rec = new Device(this.baseRecord);
        Map<String, Route> combinedRoutes = new HashMap();
        for (Map.Entry<String, Device> entries : this.serviceRecords.entrySet()) {
            Map<String, Route> entryRoutes = ((Device) entries.getValue()).routes;
            if (entryRoutes != null) {
                for (Map.Entry<String, Route> innerEntry : entryRoutes.entrySet()) {
                    // The key is the service-record name, not the inner route's key, so a record
                    // holding several routes contributes only the last one iterated.
                    combinedRoutes.put((String) entries.getKey(), (Route) innerEntry.getValue());
                }
            }
        }
        if (this.baseRecord.routes != null) {
            for (Map.Entry<String, Route> baseRouteEntry : this.baseRecord.routes.entrySet()) {
                combinedRoutes.put((String) baseRouteEntry.getKey(), (Route) baseRouteEntry.getValue());
            }
        }
        rec.routes = combinedRoutes;
        return rec;
    }

    /**
     * Removes in place every route whose key is not the transport id of some enabled transport,
     * and returns the same object. For example, if the only enabled transport has id inet, routes
     * {inet, local} shrink to {inet}. A device with no routes is returned untouched after a debug
     * log.
     */
    public final Device pruneRoutes(Device device) {
        if (device.routeCount() == 0) {
            WhisperLogger.debug("DeviceServicesRecord", CymeRenUtil.describeDevice(this.baseRecord) + " is enabled but it does not have any routes.", null);
            return device;
        }
        Map<String, Route> routes = device.routes;
        Set<String> enabledRouteNames = getEnabledRouteNames();
        // Removal goes through the iterator so the map can change while it is walked.
        Iterator<Map.Entry<String, Route>> iterator = routes.entrySet().iterator();
        while (iterator.hasNext()) {
            String routeTransportName = iterator.next().getKey();
            if (!enabledRouteNames.contains(routeTransportName)) {
                iterator.remove();
            }
        }
        return device;
    }

    /**
     * Drops the routes named by enabled transports' ids, the reverse of pruneRoutes. A disabled
     * device, or one without routes, gets the unfiltered record.
     */
    public synchronized Device buildFilteredRecord() {
        Device rec = buildRecord();
        if (!isEnabled() || rec.routes == null) {
            return rec;
        }
        for (String routeTransportName : getEnabledRouteNames()) {
            rec.routes.remove(routeTransportName);
        }
        return rec;
    }

    /**
     * Returns an empty list unless the device's enabled state equals the argument. For the local
     * device, entries with a null, empty or callback sid are left out. So is any entry whose
     * accessLevel shares a bit with the same-household or same-account flags. Other devices return
     * every stored description.
     */
    public synchronized List<ServiceDescription> listServices(boolean enabled) {
        List<ServiceDescription> services = new ArrayList();
        if (isEnabled() != enabled) {
            return services;
        }
        if (CymeRenUtil.isLocalDevice(this.baseRecord)) {
            for (ServiceDescription service : this.services.values()) {
                if (service != null && !CompareUtils.isEmpty(service.sid) && !CymeRenUtil.isCallbackUuid(service.sid) && (service.accessLevel & CompareUtils.combineFlags(new AppInfo[]{AppInfo.SAME_HOUSEHOLD, AppInfo.SAME_ACCOUNT})) == 0) {
                    services.add(service);
                }
            }
        } else {
            services.addAll(this.services.values());
        }
        return services;
    }

    /**
     * Maps a transport name to a list holding just its transport id, or to an empty list when the
     * core manager has no such transport. Callers test membership, such as contains("inet"), on
     * the result.
     */
    public final List<String> findServiceNames(String transportName) {
        PlatformCoreManager coreManager;
        synchronized (PlatformCoreManager.class) {
            coreManager = PlatformCoreManager.getInstance();
        }
        Transport trans = coreManager.transports.get(transportName);
        if (trans == null) {
            return Collections.emptyList();
        }
        List<String> services = new ArrayList();
        services.add(trans.getTransportId());
        return services;
    }

    /**
     * Returns false with no side effects when the flag already holds the value, an absent name
     * counting as false. Otherwise it stores the flag and emits a discovery counter when an inet
     * transport is enabled. It also emits an explorers counter when the number of enabled inet
     * transports changes. The before set is taken ahead of the put so the size comparison sees the
     * change. A logging failure is only logged; the flag stays updated and true is returned.
     */
    public final boolean setServiceEnabled(String transportName, Boolean enabled) {
        synchronized (this) {
            boolean prevEnabled;
            if (this.enabled.containsKey(transportName)) {
                prevEnabled = ((Boolean) this.enabled.get(transportName)).booleanValue();
            } else {
                prevEnabled = false;
            }
            if (prevEnabled == enabled.booleanValue()) {
                return false;
            }
            SortedSet<String> before = getSortedServices("inet");
            this.enabled.put(transportName, enabled);
            try {
                if (enabled.booleanValue() && findServiceNames(transportName).contains("inet")) {
                    logInetDiscovery(transportName);
                }
                SortedSet<String> after = getSortedServices("inet");
                if (before.size() != after.size()) {
                    logInetExplorers(after);
                }
            } catch (Exception e) {
                WhisperLogger.debug("DeviceServicesRecord", "Caught error when generating ", e);
            }
            return true;
        }
    }

    /**
     * Enables the transport, merges deviceInfo through updateDeviceInfo, and returns true if
     * either step changed anything. When enabling was new and the transport is an inet one other
     * than tclocal, its name moves to the front of priorityOrder. That makes it the source of
     * buildRecord's route.
     */
    public synchronized boolean updateService(Transport transport, Device deviceInfo) {
        boolean isInternetService = false;
        boolean serviceChanged = setServiceEnabled(transport.getName(), Boolean.valueOf(true));
        UpdateResult infoUpdateResult = updateDeviceInfo(transport, this.baseRecord, deviceInfo, this);
        if (!"tclocal".equals(transport.getName())) {
            isInternetService = infoUpdateResult.inet;
        }
        if (serviceChanged && isInternetService) {
            synchronized (this) {
                // remove returns false for names not already ranked, so unranked transports are
                // never added to priorityOrder.
                if (this.priorityOrder.remove(transport.getName())) {
                    this.priorityOrder.addFirst(transport.getName());
                }
            }
        }
        if (!serviceChanged) {
            if (!infoUpdateResult.changed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the description and returns true when the sid is new or isSameAs reports a
     * difference. For a duplicate it returns false and keeps the old entry.
     */
    public synchronized boolean putService(ServiceDescription service) {
        String key = service.sid;
        if (this.services.containsKey(key)) {
            ServiceDescription existing = (ServiceDescription) this.services.get(key);
            if (existing.isSameAs(service)) {
                return false;
            }
            this.services.put(key, service);
            return true;
        }
        this.services.put(key, service);
        return true;
    }

    /**
     * The counter name is the prefix plus the transport name, for example INET_DISCOVERY_mdns.
     */
    public final void logInetDiscovery(String transportName) {
        WhisperLogger.logMetric(null, String.format("%s%s", new Object[]{"INET_DISCOVERY_", transportName}), WhisperLogger.Metrics.LogEvent.COUNTER, 1.0d);
    }

    /**
     * Emits one counter whose name joins the prefix, each sorted service name followed by an
     * underscore, and an equivalence code. For services a and b with equal inet routes the name is
     * INET_EXPLORERS_a_b_0.0, and an empty set gives INET_EXPLORERS_NONENONE.
     */
    public final void logInetExplorers(SortedSet<String> services) {
        int i;
        StringBuilder serviceListStr = new StringBuilder();
        if (services.size() == 0) {
            serviceListStr.append("NONE");
        } else {
            for (String serviceName : services) {
                serviceListStr.append(serviceName).append("_");
            }
        }
        StringBuilder serviceEquality = new StringBuilder();
        if (services.size() == 0) {
            serviceEquality.append("NONE");
        } else {
            Route[] routes = new Route[services.size()];
            i = 0;
            for (String serviceName2 : services) {
                // Services without a record get an empty one here, whose inet route is null.
                routes[i] = routeFor(getOrCreateRecord(serviceName2), "inet");
                i++;
            }
            int len = services.size();
            int[] equivalents = new int[len];
            for (i = 0; i < len; i++) {
                equivalents[i] = i;
                boolean foundEquality = false;
                for (int j = 0; j < i && !foundEquality; j++) {
                    // The index recorded is that of the first earlier route for which equalRoutes
                    // is true; with no such route the entry keeps its own index. For three
                    // services where only the third differs from the first two, the suffix is
                    // "0.0.2".
                    if (equalRoutes(routes[i], routes[j])) {
                        equivalents[i] = j;
                        foundEquality = true;
                    }
                }
                if (i != 0) {
                    serviceEquality.append(".");
                }
                serviceEquality.append(equivalents[i]);
            }
        }
        WhisperLogger.logMetric(null, String.format("%s%s%s", new Object[]{"INET_EXPLORERS_", serviceListStr, serviceEquality}), WhisperLogger.Metrics.LogEvent.COUNTER, 1.0d);
    }

    /**
     * Returns null for a null record, a record without routes, or a name that is not present.
     */
    public final Route routeFor(Device rec, String name) {
        if (rec == null) {
            return null;
        }
        Map<String, Route> routes = rec.routes;
        if (routes == null || routes.size() == 0) {
            return null;
        }
        return (Route) routes.get(name);
    }

    /**
     * Two null routes are equal, and a null left against a non-null right is not. Otherwise
     * updateRoute updates a copy of the left route from the right one, so the caller's left route
     * is never passed to it. The routes count as equal when no update is reported.
     */
    public static boolean equalRoutes(Route leftRoute, Route rightRoute) {
        return leftRoute == null ? rightRoute == null : !CymeRenUtil.updateRoute(new Route(leftRoute), rightRoute);
    }

    /**
     * Copies id, type, hostName and connection state from newRecord wherever they differ, setting
     * the changed flag for each copy. Returns no change when either record is null.
     */
    public static UpdateResult updateDeviceInfo(Transport transport, Device currentRecord, Device newRecord, DeviceServicesRecord wpRecord) {
        if (newRecord == null || currentRecord == null) {
            return new UpdateResult(false, false);
        }
        boolean infoChanged;
        boolean routeChanged;
        boolean isInet;
        if (!CompareUtils.equalsNullSafe(currentRecord.id, newRecord.id)) {
            currentRecord.id = newRecord.id;
            infoChanged = true;
        } else {
            infoChanged = false;
        }
        if (!CompareUtils.equalsNullSafe(currentRecord.type, newRecord.type)) {
            currentRecord.type = newRecord.type;
            infoChanged = true;
        }
        if (!CompareUtils.equalsNullSafe(currentRecord.hostName, newRecord.hostName)) {
            currentRecord.hostName = newRecord.hostName;
            infoChanged = true;
        }
        if (currentRecord.connectionState != newRecord.connectionState) {
            currentRecord.setConnectionState(newRecord.connectionState);
            infoChanged = true;
        }
        // Extended info has three cases: a null new value keeps the old, a null old value takes
        // the new object whole, and otherwise each field is copied where it differs.
        if (newRecord.osVersion == null) {
            WhisperLogger.debug("WPDeviceUtil", "updateDeviceExtendedInfo: new ExInfo is null, keeping old.", null);
        } else if (currentRecord.osVersion == null) {
            WhisperLogger.debug("WPDeviceUtil", "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.", null);
            currentRecord.osVersion = newRecord.osVersion;
            infoChanged = true;
        } else {
            DeviceInfo oldDeviceInfo = currentRecord.osVersion;
            DeviceInfo newDeviceInfo = newRecord.osVersion;
            if (!CompareUtils.equalsNullSafe(oldDeviceInfo.name, newDeviceInfo.name)) {
                oldDeviceInfo.name = newDeviceInfo.name;
                infoChanged = true;
            }
            if (!CompareUtils.equalsNullSafe(oldDeviceInfo.model, newDeviceInfo.model)) {
                oldDeviceInfo.model = newDeviceInfo.model;
                infoChanged = true;
            }
            if (!CompareUtils.equalsNullSafe(oldDeviceInfo.firmware, newDeviceInfo.firmware)) {
                oldDeviceInfo.firmware = newDeviceInfo.firmware;
                infoChanged = true;
            }
            if (!CompareUtils.equalsNullSafe(oldDeviceInfo.osVersion, newDeviceInfo.osVersion)) {
                oldDeviceInfo.osVersion = newDeviceInfo.osVersion;
                infoChanged = true;
            }
            if (!CompareUtils.equalsNullSafe(oldDeviceInfo.vendor, newDeviceInfo.vendor)) {
                oldDeviceInfo.vendor = newDeviceInfo.vendor;
                infoChanged = true;
            }
            if (!CompareUtils.equalsNullSafe(oldDeviceInfo.type, newDeviceInfo.type)) {
                oldDeviceInfo.type = newDeviceInfo.type;
                infoChanged = true;
            }
            // Attributes merge key by key: new keys are added and differing values overwritten,
            // but keys missing from the new map are never removed. For example, old {a=1,b=2} with
            // new {b=3,c=4} becomes {a=1,b=3,c=4}. An empty new map leaves the old one untouched.
            Map<String, String> newExCapabilities = newDeviceInfo.attributes != null ? newDeviceInfo.attributes.values : null;
            if (newExCapabilities == null || newExCapabilities.isEmpty()) {
                WhisperLogger.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.", null);
            } else {
                Map<String, String> capabilities;
                if (oldDeviceInfo.attributes != null) {
                    capabilities = oldDeviceInfo.attributes.values;
                } else {
                    capabilities = null;
                }
                if (capabilities == null || capabilities.isEmpty()) {
                    WhisperLogger.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.", null);
                    // The attributes object itself is assigned here, so both records refer to the
                    // same instance afterwards.
                    oldDeviceInfo.attributes = newDeviceInfo.attributes;
                    infoChanged = true;
                } else {
                    for (String newExCapabilityKey : newExCapabilities.keySet()) {
                        String newExCapabilityValue = (String) newExCapabilities.get(newExCapabilityKey);
                        String existingValue = (String) capabilities.get(newExCapabilityKey);
                        if (!CompareUtils.equalsNullSafe(existingValue, newExCapabilityValue)) {
                            if (oldDeviceInfo.attributes.values == null) {
                                oldDeviceInfo.attributes.values = new HashMap();
                            }
                            oldDeviceInfo.attributes.values.put(newExCapabilityKey, newExCapabilityValue);
                            infoChanged = true;
                            WhisperLogger.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: updating value for key=" + newExCapabilityKey + " from=" + existingValue + " to=" + newExCapabilityValue, null);
                        }
                    }
                }
            }
        }
        String transportId = transport.getTransportId();
        // Inet routes are synced into the transport's own record, so transports reporting
        // different inet routes keep them apart. This path needs a non-null wpRecord. All other
        // routes go into currentRecord.
        if ("inet".equals(transportId)) {
            routeChanged = CymeRenUtil.syncRoute(wpRecord.getOrCreateRecord(transport.getName()), newRecord, transportId, true) | false;
            isInet = true;
        } else {
            routeChanged = CymeRenUtil.syncRoute(currentRecord, newRecord, transportId, true) | false;
            isInet = false;
        }
        return new UpdateResult(infoChanged || routeChanged, isInet);
    }

    /**
     * With filterFlag false this returns the unfiltered buildRecord result. With true it returns
     * the record pruned to enabled transports' routes when the device is enabled, or null when it
     * is not.
     */
    public synchronized Device getRecordFor(boolean filterFlag) {
        Device rec = buildRecord();
        if (isEnabled() && filterFlag) {
            pruneRoutes(rec);
        } else if (filterFlag) {
            rec = null;
        }
        return rec;
    }

    /**
     * Names whose flag is true, in no set order.
     */
    public final Set<String> getEnabledNames() {
        Set<String> names = new HashSet(this.enabled.keySet().size());
        for (String name : this.enabled.keySet()) {
            if (((Boolean) this.enabled.get(name)).booleanValue()) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Enabled names whose transport id equals routeName, in natural sort order so the explorer
     * metric lists them consistently.
     */
    public final SortedSet<String> getSortedServices(String routeName) {
        Set<String> services = getEnabledNames();
        SortedSet<String> sortedServices = new TreeSet();
        for (String service : services) {
            if (findServiceNames(service).contains(routeName)) {
                sortedServices.add(service);
            }
        }
        return sortedServices;
    }

    /**
     * Transport ids of all enabled transports. Several transports with one id collapse to a single
     * entry, and names the core manager does not know contribute nothing.
     */
    public final Set<String> getEnabledRouteNames() {
        Set<String> names = new HashSet();
        for (String name : this.enabled.keySet()) {
            if (((Boolean) this.enabled.get(name)).booleanValue()) {
                for (String routeName : findServiceNames(name)) {
                    names.add(routeName);
                }
            }
        }
        return names;
    }

    /**
     * Scans priorityOrder rather than the given set, so the result is the highest-ranked name
     * present. Names absent from priorityOrder are never returned, and null means no match.
     */
    public final synchronized String firstMatchingName(Set<String> names) {
        for (String name : this.priorityOrder) {
            if (names.contains(name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Creates and stores an empty Device on first lookup, so later iterations over serviceRecords
     * include it.
     */
    public final synchronized Device getOrCreateRecord(String name) {
        Device rec;
        rec = (Device) this.serviceRecords.get(name);
        if (rec == null) {
            rec = new Device();
            this.serviceRecords.put(name, rec);
        }
        return rec;
    }

    /**
     * Returns a new list, so callers may change it without touching the map; the descriptions
     * themselves are shared.
     */
    public synchronized List<ServiceDescription> getAllServices() {
        List<ServiceDescription> result = new ArrayList();
        result.addAll(this.services.values());
        return result;
    }

    /**
     * The local device counts as enabled whatever its flags; otherwise any true flag suffices.
     */
    public synchronized boolean isEnabled() {
        if (CymeRenUtil.isLocalDevice(this.baseRecord)) {
            return true;
        }
        for (String name : this.enabled.keySet()) {
            if (((Boolean) this.enabled.get(name)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the transport was absent or already disabled. Otherwise it clears the
     * flag and, if the transport has a record, disables every transport whose inet route differs
     * from it.
     */
    public synchronized boolean disableService(Transport transport) {
        String name = transport.getName();
        if (!this.enabled.containsKey(name) || !((Boolean) this.enabled.get(name)).booleanValue()) {
            return false;
        }
        this.enabled.put(name, Boolean.valueOf(false));
        if (this.serviceRecords.containsKey(name)) {
            disableMismatchedServices((Device) this.serviceRecords.get(name));
        }
        return true;
    }

    /**
     * Compares the given record's inet route with each service record's inet route and sets the
     * flag false on every mismatch, adding false entries even for names never enabled. For A and B
     * sharing one route and C with another, passing A disables only C. Does nothing when
     * baseRecord is null.
     */
    public synchronized void disableMismatchedServices(Device rec) {
        if (this.baseRecord != null) {
            Route route = routeFor(rec, "inet");
            for (String name : this.serviceRecords.keySet()) {
                if (!equalRoutes(route, routeFor((Device) this.serviceRecords.get(name), "inet"))) {
                    this.enabled.put(name, Boolean.valueOf(false));
                }
            }
        }
    }
}
