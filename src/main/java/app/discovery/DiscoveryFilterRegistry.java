/*
 * Tracks which device callbacks are registered for each channel filter, plus a second per-filter
 * map whose entry is dropped once a filter has no callbacks left. Additions and removals lock on
 * the filters map, so creating a list and removing an emptied one cannot interleave. getFilters
 * reads without the lock and depends on the copy-on-write lists for safe iteration.
 */
package app.discovery;

import app.channel.filter.ChannelFilter;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.ServiceEndpointData;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {
    /**
     * Each list is a CopyOnWriteArrayList without duplicate callbacks, and its entry is removed
     * when the last callback goes.
     */
    public ConcurrentMap<ChannelFilter, List<DeviceCallback>> filters = new ConcurrentHashMap();
    /**
     * Entries are only removed in this class, by removeFilter once a filter's entry is gone;
     * nothing here adds them.
     */
    public ConcurrentMap<ChannelFilter, List<ServiceEndpointData>> callbacks = new ConcurrentHashMap();

    /**
     * Creates the list on first use and ignores a callback that is already present, so registering
     * twice needs only one removal.
     */
    public void addFilter(ChannelFilter filter, DeviceCallback callback) {
        List<DeviceCallback> list;
        WhisperLogger.info3("DiscoveryFilterRegistry", String.format("addFilter: %s, %s", new Object[]{filter, CymeRenUtil.describeCallback(callback)}), null);
        synchronized (this.filters) {
            list = (List) this.filters.get(filter);
            if (list == null) {
                WhisperLogger.debug("DiscoveryFilterRegistry", String.format("addFilter: creating new list for %s", new Object[]{filter}), null);
                list = new CopyOnWriteArrayList();
                this.filters.put(filter, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
            WhisperLogger.debug("DiscoveryFilterRegistry", String.format("addFilter: %s, adding %s, has %d", new Object[]{filter, CymeRenUtil.describeCallback(callback), Integer.valueOf(list.size())}), null);
        }
    }

    /**
     * Returns true when the filter no longer has an entry, whether it never had one or this
     * removal emptied it. Returns false while callbacks remain.
     */
    public final boolean removeFilterEntry(ChannelFilter filter, DeviceCallback callback) {
        synchronized (this.filters) {
            List<DeviceCallback> list = (List) this.filters.get(filter);
            if (list == null) {
                return true;
            }
            list.remove(callback);
            WhisperLogger.debug("DiscoveryFilterRegistry", String.format("removeCallback: %s, removing %s, has %d", new Object[]{filter, CymeRenUtil.describeCallback(callback), Integer.valueOf(list.size())}), null);
            if (list.isEmpty()) {
                this.filters.remove(filter);
                WhisperLogger.debug("DiscoveryFilterRegistry", String.format("removeCallback, removed entry: %s", new Object[]{filter}), null);
                return true;
            }
            return false;
        }
    }

    public void removeFilter(ChannelFilter filter, DeviceCallback callback) {
        WhisperLogger.info3("DiscoveryFilterRegistry", String.format("removeFilter: %s, %s", new Object[]{filter, CymeRenUtil.describeCallback(callback)}), null);
        synchronized (this.filters) {
            // removeFilterEntry takes the same reentrant lock again. callbacks is cleared whenever
            // the filter has no entry, including when it never had one.
            if (removeFilterEntry(filter, callback)) {
                this.callbacks.remove(filter);
            }
        }
    }

    /**
     * Unlocked read that returns either the live list, which later additions and removals change,
     * or an immutable empty list.
     */
    public List<DeviceCallback> getFilters(ChannelFilter filter) {
        List<DeviceCallback> list = (List) this.filters.get(filter);
        return list == null ? Collections.emptyList() : list;
    }
}
