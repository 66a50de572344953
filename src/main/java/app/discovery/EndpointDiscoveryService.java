/*
 * Keeps subscribers informed about which discovered devices offer a service matching their channel
 * filter. subscribe and refresh register a filter and callback in callbackRegistry, compute the
 * matching services from the record merger's store through getServicesForFilter and
 * evaluateFilter, and push them with dispatchServices, which stores the list per filter and
 * notifies each callback through the connection cache. onServicesUpdated later edits each filter's
 * stored list from merge results and redispatches it. Timed (proximity) searches start specific
 * searches on the filter's transports and are tracked as ActiveSearch entries under the
 * refreshingExplorerIds monitor. They end through onSearchComplete, either per explorer id or all
 * at once when the search timer fires, and each ended search gets REFRESH_COMPLETE. Where both
 * locks are taken, the record merger's lock is acquired before callbackRegistry.
 */
package app.discovery;

import app.channel.filter.ChannelFilter;
import app.common.util.CommonUtils;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.Device;
import app.discovery.rpc.DiscoveryListener;
import app.discovery.rpc.DiscoveryService2;
import app.discovery.rpc.FilterServiceProcessor;
import app.discovery.rpc.ServiceDescription;
import app.discovery.rpc.ServiceEndpointData;
import app.service.BaseService;
import app.transport.connect.ServiceConnection;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import app.util.CompareUtils;
import j.a.a.g_2;
import j.a.a.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The BaseService hooks at the end expose this object as the payload and DiscoveryService2 as its
 * callback interface.
 */
public class EndpointDiscoveryService extends BaseService implements DiscoveryListener {
    /**
     * Static description that createService returns as is, so every instance shares this one
     * object.
     */
    public static ServiceDescription endpointDescription = new ServiceDescription(
            "amzn.endpoint",
            null,
            3,
            0,
            0,
            (short) 1);
    /**
     * One-shot delay in milliseconds after which SearchTimerTask ends timed searches; 60 * 1000
     * gives 60000 ms, and each new timed search restarts the full delay.
     */
    public static int searchIntervalMs = 60 * 1000;

    /**
     * Factory handed to the connection cache whenever registerCallback adds a callback connection.
     */
    public static DiscoveryService2.DiscoveryClient.ClientFactory defaultListener = new DiscoveryService2.DiscoveryClient.ClientFactory();
    /*
     * The explorer ids of the transports that are turned on for timed searches. When the search timer fires,
     * the searches on these transports are cancelled.
     */
    public List<String> refreshingExplorerIds = new ArrayList<String>();
    /**
     * Timed searches still waiting for completion, one added for the filter and callback each time
     * turnOnTimedSearch succeeds; it is read and changed only while holding the
     * refreshingExplorerIds monitor.
     */
    public List<ActiveSearch> activeSearches = new ArrayList<ActiveSearch>();

    /*
     * A timer is scheduled so the search on the timed search transports can be stopped, once a user provides a
     * timed search filter.
     */
    public Timer searchTimer = null;

    /**
     * Source of the record merger, the searches, their cancellation and the connectivity checks
     * used throughout.
     */
    public final RegistrarService registrar;
    /**
     * Holds the connections used to reach subscriber callbacks; notifyCallback invokes through it
     * and removeCallback drops entries from it.
     */
    public final CallbackConnectionCache connectionCache;

    /**
     * Reference device for the rank check in evaluateFilter; the constructor leaves it null.
     */
    public Device localDevice;

    /**
     * Maps filters to callbacks and to the last dispatched service list; its own monitor guards
     * both maps.
     */
    public DiscoveryFilterRegistry callbackRegistry;



    public EndpointDiscoveryService(final RegistrarService registrar,
            final CallbackConnectionCache connectionCache) {
        this.registrar = registrar;
        this.connectionCache = connectionCache;
        // Each service starts with an empty registry, so no filter has stored services until
        // dispatchServices runs for it.
        this.callbackRegistry = new DiscoveryFilterRegistry();
    }
    /**
     * Restarts the one-shot search timer: any earlier timer is cancelled along with its pending
     * task, so only the newest schedule fires, searchIntervalMs after this call.
     */
    public static void scheduleSearchTimer(final EndpointDiscoveryService service) {
        if (service.searchTimer != null) {
            service.searchTimer.cancel();
        }
        // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule further
        // tasks.
        service.searchTimer = new Timer("ServiceDiscoveryTimer");
        // Inner-class creation binds the task to this service, so its run method reads this
        // service's refreshingExplorerIds and registrar.
        TimerTask timerTask = service.new SearchTimerTask();
        service.searchTimer.schedule(timerTask, searchIntervalMs);
        WhisperLogger.debug("EndpointDiscoveryService",
                String.format("scheduled search complete, %d", searchIntervalMs), null);
    }

    /**
     * Remove a device from a list of devices, based on its uuid.
     * @param ref List of devices.
     * @param uuid Identifier of the device that we want removed.
     * @return The removed device, or null if no device with the specified uuid is found.
     */
    public static ServiceEndpointData removeServiceById(final List<ServiceEndpointData> ref,
            final String uuid) {
        // Reading the size once works because the loop returns as soon as it removes an element;
        // only the first entry with a matching device uuid is removed, and a null uuid throws
        // NullPointerException from equals.
        final int size = ref.size();
        for (int i = 0; i < size; ++i) {
            if (uuid.equals(ref.get(i).device.uuid)) {
                return ref.remove(i);
            }
        }
        return null;
    }

    /**
     * IllegalArgumentException is logged and swallowed, so subscribe still records the filter even
     * when the connection could not be added.
     */
    public final void registerCallback(final DeviceCallback cb) {
        try {
            connectionCache.addConnection(cb, defaultListener, DiscoveryService2.class);
        } catch (IllegalArgumentException e) {
            WhisperLogger.warn("EndpointDiscoveryService",
                    CommonUtils.newBuilder("Illegal add listener argument: ").append(CymeRenUtil.describeCallback(cb))
                            .append(" Reason:").append(e.getMessage()).toString(),
                    null);
        }
    }

    /**
     * Both arguments are required. Every call, even for a pair already registered, turns on
     * searches and immediately sends the current matching services to every callback of the
     * filter; a pair seen before is not added to the registry or the connection cache again.
     */
    public void subscribe(final Map <String, String> filter, final DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        // Lock order is recordMerger.lock and then callbackRegistry, as in refresh;
        // getServicesForFilter re-enters the merger lock, which Java monitors allow on the same
        // thread.
        synchronized (registrar.discoveryManager.recordMerger.lock) {
            synchronized (callbackRegistry) {
                ChannelFilter cFilter = new ChannelFilter(filter);
                List<DeviceCallback> itsCallbacks = callbackRegistry.getFilters(cFilter);
                if (itsCallbacks.contains(callback) == false) {
                    registerCallback(callback);
                    callbackRegistry.addFilter(cFilter, callback);
                }
                // Runs after addFilter, so the filter just added already counts in the any-account
                // check.
                enableAnyAccountSearch(cFilter);
                turnOnTimedSearch(cFilter, callback);
                dispatchServices(cFilter, getServicesForFilter(cFilter));
            }
        }
    }

    /**
     * Filter a list of known services obtained from Discovery Records, using a filter.
     * @param filter The filter to use for selecting services of interest.
     * @return The filtered list of services, as well as the channels specified
     * in the filter.
     */
    public final List<ServiceEndpointData> getServicesForFilter(final ChannelFilter filter) {
        // Without a service identifier nothing can match, so the empty list is returned and no
        // connectivity check is made.
        String sid = filter.getServiceIdentifier();
        if (CompareUtils.isNullOrEmpty(sid)) {
            return Collections.emptyList();
        }
        final DiscoveryRecordMerger recordMerger = registrar.discoveryManager.recordMerger;
        final List<DeviceRecord> deviceRecords;
        // Only the record lookup is under the merger lock; the loop below walks the returned list
        // after this block, so it stays guarded only when the caller already holds the lock.
        synchronized (recordMerger.lock) {
            deviceRecords = recordMerger.recordStore.getRecords(sid);
        }
        final List<ServiceEndpointData> retval = new ArrayList<ServiceEndpointData>();
        List<Device> matchedDevices = new ArrayList<Device>();
        for (DeviceRecord dr : deviceRecords) {
            Device device = dr.device;
            // Only the record's first description is reported for the device.
            ServiceDescription description = dr.descriptions.get(0);
            /*
             * Get the intersection of the channels specified in the filter, and
             * the channels provided by the service.
             */
            FilterResult result = evaluateFilter(filter, device, Collections.<String>emptyList(), false);
            if (FilterResult.isMatch(result)) {
                WhisperLogger.debug("EndpointDiscoveryService",
                        String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s",
                                CymeRenUtil.describeDevice(device), description, result.requestedChannels),
                        null);
                // The reported channels are requestedChannels, reordered by evaluateFilter so the
                // first one the device supports comes first.
                retval.add(new ServiceEndpointData(device, description, result.requestedChannels));
                // matchedDevices keeps each device once even when several records name it, so the
                // connectivity check sees no duplicates.
                if (!matchedDevices.contains(device)) {
                    matchedDevices.add(device);
                }
            } else {
                WhisperLogger.debug("EndpointDiscoveryService",
                        CommonUtils.newBuilder("getServicesForFilter: did not pass filter, uuid=").append(device.uuid)
                                .toString(),
                        null);
            }

        }
        // A g_2 from the connectivity check is only logged; the matching services are returned
        // regardless.
        try {
            registrar.verifyConnectivity(matchedDevices);
        } catch (g_2 e) {
            WhisperLogger.error("EndpointDiscoveryService", "Exception in verifying connectivity with registrar", e);
        }

        return retval;
    }

    /**
     * Asynchronously invoke a callback for the remote service.
     *
     * @param callbackToInvoke
     *            The callback to invoke on
     * @param filter
     *            The filter to pass as an argument to the callback
     * @param callbackType
     *            The type of method to invoke on the callback
     * @param param
     *            The parameter to be passed to the callback
     */
    public final void notifyCallback(final DeviceCallback callbackToInvoke, final ChannelFilter filter,
            final NotificationType callbackType, final List<ServiceEndpointData> param) {
        // A copy of the callback that carries the device as currently known to the registrar.
        final DeviceCallback refreshedCallback = CymeRenUtil.getRefreshedCallback(callbackToInvoke);
        // The marker runs once the cache reaches the callback's listener: accept calls the method
        // chosen by callbackType and returns its success flag, and onFailure handles a failed
        // connection.
        ServiceConnection.ClientMarker<DiscoveryService2.DiscoveryInterface> invoker = new ServiceConnection.ClientMarker<DiscoveryService2.DiscoveryInterface>() {
            @Override
            public boolean accept(final DiscoveryService2.DiscoveryInterface listener) throws g_2 {
                boolean wasSuccessful;
                // param is read only in SERVICE_UPDATE, so REFRESH_COMPLETE callers may pass null,
                // as onSearchComplete does.
                switch (callbackType) {
                case SERVICE_UPDATE: {
                    WhisperLogger.info3("EndpointDiscoveryService", String.format("servicesUpdate: cb=%s filter=%s count=%d",
                            CymeRenUtil.describeCallback(refreshedCallback), filter, param.size()), null);
                    wasSuccessful = listener.servicesUpdate(filter.rawFilter, param);
                    break;
                }
                case REFRESH_COMPLETE: {
                    WhisperLogger.info3("EndpointDiscoveryService",
                            String.format("refreshComplete cb:%s, filter:%s", CymeRenUtil.describeCallback(refreshedCallback), filter), null);
                    wasSuccessful = listener.refreshComplete(filter.rawFilter);
                    break;
                }
                // Both NotificationType values are handled above, so this branch is reached only
                // if the enum gains a value.
                default: {
                    throw new g_2(CommonUtils.newBuilder("Method is not found: ").append(callbackType).toString());
                }
                }
                return wasSuccessful;
            }

            @Override
            public void onFailure(final int serverClose) throws g_2 {
                WhisperLogger.error("EndpointDiscoveryService", "Failed to connect to service updated callback: " + serverClose,
                        null);
                // Only close code 1006 drops the subscription; other codes are just logged.
                if (serverClose == 1006) {
                    unsubscribe(filter, callbackToInvoke);
                }
            }
        };
        // The refreshed callback is used to reach the listener, but unsubscribe gets the original
        // callback, the one stored in the registry.
        CallbackConnectionCache.InvokeResult result = this.connectionCache.invokeCachedCallbackForDevice(refreshedCallback,
                invoker);
        // Missing connection data means the callback cannot be reached, so the filter and callback
        // pair is removed; a rejected execution is only logged and the subscription stays.
        if (result == CallbackConnectionCache.InvokeResult.NO_CALLBACK_DATA) {
            this.unsubscribe(filter, callbackToInvoke);
        } else if (result == CallbackConnectionCache.InvokeResult.REJECTED_EXCEPTION) {
            WhisperLogger.warn("EndpointDiscoveryService",
                    CommonUtils.newBuilder("RejectedExecutionException when invokeCachedCallbackForDevice for ")
                            .append(CymeRenUtil.describeCallback(callbackToInvoke)).toString(),
                    null);
        }
    }

    /* Filter a given device for its services, on the given channels. */
    public final FilterResult evaluateFilter(final ChannelFilter filter, final Device device,
            final List<String> changedChannels, boolean serviceIsNew) {
        // The device is checked first. With sameHousehold set, true requires a cloud channel or a
        // rankDevice result of 1337 against localDevice, while false accepts any device; otherwise
        // a same-account filter requires rank 1337, and any other filter accepts all devices.
        boolean matchedDevice = true;
        if (filter.sameHousehold != null) {
            matchedDevice = !filter.sameHousehold
                    || device.channels.containsKey("cloud")
                    || CymeRenUtil.rankDevice(device, localDevice) == 1337;
        } else if (filter.isSameAccount()) {
            matchedDevice = 1337 == CymeRenUtil
                    .rankDevice(device, localDevice);
        }
        if (!matchedDevice) {
            // A default FilterResult has matched false and null channel lists; isMatch tests
            // matched first, so the nulls are never read there.
            return new FilterResult();
        }

        // requestedChannels comes from splitChannels, is edited in place below and is then stored
        // in the result.
        List<String> requestedChannels = filter
                .splitChannels(filter.attributes.get("Channels"));
        List<String> matchedChannels;
        // With no requested channels, requestedChannels stays empty, so callers that report it
        // send an empty channel list while matchedChannels holds all the device's channels.
        if (requestedChannels.isEmpty()) {
            // If the filter names no channels, use all the device's channels.
            matchedChannels = new ArrayList<String>(device.channels.keySet());
        } else {
            /*
             * Get the intersection of the channels specified in the filter, and
             * the channels provided by the device.
             */
            matchedChannels = new ArrayList<String>(requestedChannels);
            // Walks backwards so removing index i does not shift the entries still to be checked,
            // and the order of the requested channels is kept.
            for (int i = matchedChannels.size() - 1; i >= 0; --i) {
                if (!device.channels.containsKey(matchedChannels.get(i))) {
                    matchedChannels.remove(i);
                }
            }
            // Move the first channel that the device has to the front of the requested channels.
            if (requestedChannels.size() > 1 && !matchedChannels.isEmpty()) {
                // Example: requested [a, b, c] on a device with b and c gives matched [b, c]; b is
                // removed and reinserted at the front, so requested becomes [b, a, c].
                requestedChannels.remove(matchedChannels.get(0));
                requestedChannels.add(0, matchedChannels.get(0));
            }
        }
        FilterResult retval = new FilterResult();
        retval.matched = true;
        retval.requestedChannels = requestedChannels;
        retval.matchedChannels = matchedChannels;

        // newChannels is set only here, so it is non-null exactly when serviceIsNew is true;
        // onServicesUpdated reads it only under that condition.
        if (serviceIsNew) {
            retval.newChannels = new ArrayList<String>(matchedChannels);

            /*
             * Remove all the channels which are in the change list.
             */
            for (int i = retval.newChannels.size() - 1; i >= 0; --i) {
                // Example: matched [b, c] with changed [c] leaves newChannels [b].
                if (changedChannels.contains(retval.newChannels.get(i))) {
                    retval.newChannels.remove(i);
                }
            }
        }
        return retval;
    }

    /**
     * For every subscribed filter, rebuilds the service list from the last dispatched one using
     * the merge results, and redispatches only when something changed; callbackRegistry is held
     * for the whole pass.
     */
    public void onServicesUpdated(final List<DiscoveryRecordMerger.MergeResult> results) {
        synchronized (callbackRegistry) {
            for (ChannelFilter currentFilter : callbackRegistry.callbacksByFilter.keySet()) {
                /* Duplicate the current set of services. */
                List<ServiceEndpointData> serviceList = new ArrayList<ServiceEndpointData>();
                // addAll needs a stored list for every filter in callbacksByFilter, which
                // subscribe provides by dispatching right after addFilter; the copy leaves the
                // stored, already dispatched list unchanged while this one is edited.
                serviceList.addAll(callbackRegistry.servicesByFilter.get(currentFilter));
                boolean isNewServicesUpdated = false;

                /*
                 * Services of already known devices that are re-added after a change.
                 * Will be dispatched separately.
                 */
                List<ServiceEndpointData> combinedServices = new ArrayList<ServiceEndpointData>();

                String filterSid = currentFilter.getServiceIdentifier();
                /*
                 * Remove the devices that lost the service, add the devices that found it,
                 * and re-check the devices whose routes or services changed.
                 */
                for (DiscoveryRecordMerger.MergeResult result : results) {
                    // A lost service takes precedence over everything else in the same result: the
                    // device's entry is removed and the remaining checks are skipped.
                    boolean serviceRemoved = result.lostServices != null
                            && result.lostServices.containsKey(filterSid);
                    if (serviceRemoved) {
                        if (removeServiceById(serviceList, result.record.device.uuid) != null) {
                            isNewServicesUpdated = true;
                        }
                        continue;
                    }

                    // Found services are checked with the result's routes as changed channels, but
                    // serviceIsNew false means newChannels is not computed.
                    ServiceDescription foundDescription = result.getFoundServices().get(filterSid);
                    boolean serviceAdded = foundDescription != null;
                    if (serviceAdded) {
                        FilterResult result_filter = evaluateFilter(currentFilter, result.record.device,
                                result.getRoutes(), false);
                        if (FilterResult.isMatch(result_filter)) {
                            ServiceEndpointData serviceData = new ServiceEndpointData(result.record.device,
                                    foundDescription, result_filter.requestedChannels);
                            serviceList.add(serviceData);
                            isNewServicesUpdated = true;
                        }
                        /*
                         * If the service was added, we can ignore the case for
                         * changed channels, and continue.
                         */
                        continue;
                    }

                    // A device change, a route change or a changed description for this service
                    // makes the device's entry be re-evaluated.
                    boolean channelsChanged = result.deviceChanged || !result.getRoutes().isEmpty()
                            || result.getChangedServices().containsKey(filterSid);
                    if (channelsChanged) {
                        // Changed services. Make sure the filter is still
                        // valid.
                        ServiceDescription serviceDescription = null;
                        // The current description is taken from the record itself; if the record
                        // no longer lists the service, nothing is removed or re-added and the
                        // entry stays as it was.
                        for (ServiceDescription description : result.record.descriptions) {
                            if (description.sid.equals(filterSid)) {
                                serviceDescription = description;
                                break;
                            }
                        }

                        if (serviceDescription != null) {
                            // If the service was already in the list, remove-reinsert it.
                            ServiceEndpointData serviceEndpointData = removeServiceById(serviceList, result.record.device.uuid);
                            isNewServicesUpdated |= serviceEndpointData != null;

                            // serviceIsNew is true when the device was already listed, so
                            // newChannels gets the matched channels that are not among the routes.
                            FilterResult result_filter = evaluateFilter(currentFilter, result.record.device,
                                    result.getRoutes(), serviceEndpointData != null);
                            if (FilterResult.isMatch(result_filter)) {
                                ServiceEndpointData serviceData = new ServiceEndpointData(result.record.device,
                                        serviceDescription, result_filter.requestedChannels);
                                // Example: a listed device whose matched channels are all in the
                                // routes has empty newChannels and goes to combinedServices, while
                                // one gaining a channel outside the routes goes straight back into
                                // serviceList; a changed description always goes to
                                // combinedServices.
                                if (serviceEndpointData != null &&
                                        (result_filter.newChannels.isEmpty()
                                                || result.getChangedServices().containsKey(filterSid))) {
                                    combinedServices.add(serviceData);
                                } else {
                                    serviceList.add(serviceData);
                                }
                                isNewServicesUpdated = true;
                            }
                        }
                    }
                }
                /*
                 * If there are combined services, first dispatch the list without them,
                 * then the list with them.
                 */
                if (isNewServicesUpdated) {
                    // The list without the combined entries is dispatched first, so subscribers
                    // see those devices leave and then return. The copy matters because
                    // dispatchServices stores and passes on the list object it gets, and
                    // serviceList is extended afterwards.
                    if (!combinedServices.isEmpty()) {
                        List<ServiceEndpointData> tempServiceList = new ArrayList<ServiceEndpointData>();
                        tempServiceList.addAll(serviceList);
                        dispatchServices(currentFilter, tempServiceList);
                        serviceList.addAll(combinedServices);
                    }
                    // This final dispatch stores the full list as the filter's current services.
                    dispatchServices(currentFilter, serviceList);
                }
            }
        }
    }

    /**
     * Stores the list as the filter's current services before notifying, even when no callback is
     * registered, and hands that same list object to every callback; each caller here holds the
     * callbackRegistry monitor.
     */
    public final void dispatchServices(final ChannelFilter filter, final List<ServiceEndpointData> availableServices) {
        callbackRegistry.servicesByFilter.put(filter, availableServices);
        NotificationType action = NotificationType.SERVICE_UPDATE;

        List<DeviceCallback> deviceCallbackList = callbackRegistry.getFilters(filter);
        if (deviceCallbackList.isEmpty()) {
            WhisperLogger.warn("EndpointDiscoveryService", String.format("There is no callback for filter:%s", filter), null);
        } else {
            WhisperLogger.debug("EndpointDiscoveryService",
                    String.format("Listener count for %s is %d", filter, deviceCallbackList.size()), null);
            for (DeviceCallback deviceCallback : deviceCallbackList) {
                notifyCallback(deviceCallback, filter, action, availableServices);
            }
        }

    }

    /**
     * Restarts a timed search for a filter and callback pair already subscribed. Returns false
     * without doing anything for a filter without proximity or an unknown pair; otherwise it
     * clears the stored services, starts the search, resends the matching services and returns
     * true.
     */
    public boolean refresh(final Map <String, String> filterAttributes, final DeviceCallback callback) {
        WhisperLogger.info3("EndpointDiscoveryService", String.format("refresh: %s", filterAttributes), null);
        if (filterAttributes == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        ChannelFilter cFilter = new ChannelFilter(filterAttributes);
        // Proximity is checked before any lock is taken.
        if (!cFilter.hasProximity()) {
            WhisperLogger.debug("EndpointDiscoveryService", "Skip refresh. Not a timed search", null);
            return false;
        }
        synchronized (registrar.discoveryManager.recordMerger.lock) {
            synchronized (callbackRegistry) {
                List<DeviceCallback> itsCallbacks = callbackRegistry.getFilters(cFilter);
                if (itsCallbacks.contains(callback) == false) {
                    WhisperLogger.debug("EndpointDiscoveryService", "Skip refresh. Do not know the filter/callback", null);
                    return false;
                }

                callbackRegistry.servicesByFilter.remove(cFilter);
                turnOnTimedSearch(cFilter, callback);

                dispatchServices(cFilter, getServicesForFilter(cFilter));
                return true;
            }
        }
    }

    /**
     * Marks an explorer id as finished for every active search, or all explorers when id is null,
     * as the timer passes; an id not in refreshingExplorerIds is ignored.
     */
    public void onSearchComplete(final String id) {
        List<ActiveSearch> findings = new ArrayList<ActiveSearch>();
        synchronized (refreshingExplorerIds) {
            // For a known id, remove also takes it out of refreshingExplorerIds, so a second
            // report for the same id is ignored.
            if (id != null && !refreshingExplorerIds.remove(id)) {
                return;
            }
            WhisperLogger.debug("EndpointDiscoveryService",
                    String.format("searchComplete with %s, refreshingExplorerIds is now: %s", id, refreshingExplorerIds),
                    null);

            final Iterator<ActiveSearch> iter = activeSearches.iterator();
            while (iter.hasNext()) {
                ActiveSearch active = iter.next();
                if (id == null) {
                    active.activeExplorerIds.clear();
                } else {
                    active.activeExplorerIds.remove(id);
                }
                WhisperLogger.debug("EndpointDiscoveryService",
                        String.format("updated activeExplorerIds to %s for filter %s", active.activeExplorerIds,
                                active.filter),
                        null);
                // A search with no explorers left is finished; searches created with an empty
                // explorer list finish on the first call that gets this far.
                if (active.activeExplorerIds.isEmpty()) {
                    findings.add(active);
                    // Iterator.remove avoids ConcurrentModificationException when removing during
                    // iteration.
                    iter.remove();
                }
            }
        }
        // Callbacks run after the monitor is released; a failed notification can call unsubscribe,
        // which takes this monitor again.
        for (ActiveSearch active : findings) {
            notifyCallback(active.callback, active.filter, NotificationType.REFRESH_COMPLETE, null);
        }
    }

    /**
     * Completes the timed searches: cancels the searches on the refreshing explorers, or finishes all active
     * searches when there are none.
     */
    public class SearchTimerTask extends TimerTask {
        @Override
        public void run() {
            // completeAll is decided under the monitor but acted on after it is released, since
            // onSearchComplete takes the same monitor and then notifies callbacks.
            boolean completeAll = false;
            synchronized (refreshingExplorerIds) {
                try {
                    WhisperLogger.debug("EndpointDiscoveryService",
                            String.format("Complete search for: %s", refreshingExplorerIds), null);
                    if (refreshingExplorerIds.isEmpty()) {
                        completeAll = true;
                    } else {
                        // A copy is passed, so the registrar gets a snapshot rather than the live
                        // list that onSearchComplete edits.
                        registrar.cancelSearches(new ArrayList<String>(refreshingExplorerIds));
                    }
                } catch (g_2 e) {
                    WhisperLogger.error("EndpointDiscoveryService", "Exception in canceling searches", e);
                    // On failure the explorer ids are dropped and every active search is
                    // completed, so subscribers still get REFRESH_COMPLETE.
                    refreshingExplorerIds.clear();
                    completeAll = true;
                }
            }
            if (completeAll) {
                onSearchComplete(null);
            }
        }
    }
    /**
     * Only callbacks the cache reports as local have their connection removed, keyed by keyOf;
     * argument errors are logged and swallowed.
     */
    public final void removeCallback(final DeviceCallback cb) {
        try {
            if (connectionCache.isLocalCallback(cb)) {
                connectionCache.removeConnection(CallbackConnectionCache.keyOf(cb));
            }
        } catch (IllegalArgumentException e) {
            WhisperLogger.warn("EndpointDiscoveryService",
                    CommonUtils.newBuilder("Illegal remove listener argument: ").append(CymeRenUtil.describeCallback(cb))
                            .append(" Reason:").append(e.getMessage()).toString(),
                    null);
        }
    }

    // Unsubscribes the callback from the filter, and drops its connection when no other filter uses it.
    public final void unsubscribe(final ChannelFilter cFilter, final DeviceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        synchronized (callbackRegistry) {
            callbackRegistry.removeFilter(cFilter, callback);

            // The connection is dropped only when no remaining filter lists this callback,
            // compared with contains.
            boolean containsCb = false;
            for (List<DeviceCallback> itsCallbacks : callbackRegistry.callbacksByFilter.values()) {
                if (itsCallbacks.contains(callback)) {
                    containsCb = true;
                    break;
                }
            }
            if (!containsCb) {
                removeCallback(callback);
            }
        }
        // Pending timed searches for this pair are discarded without a REFRESH_COMPLETE; matching
        // uses equals on the filter and isSameAs on the callback.
        synchronized (refreshingExplorerIds) {
            Iterator<ActiveSearch> iter = activeSearches.iterator();
            while (iter.hasNext()) {
                ActiveSearch active = iter.next();
                if (active.filter.equals(cFilter) && callback.isSameAs(active.callback)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Outcome of evaluateFilter; only matched together with a non-empty matchedChannels counts as
     * a match.
     */
    public static class FilterResult {
        public FilterResult() {
            matched = false;
        }

        public boolean matched;
        public List<String> requestedChannels;
        public List<String> matchedChannels;
        public List<String> newChannels; // The matched channels that are not
                                         // in the 'changed' list.

        public static boolean isMatch(FilterResult testResult) {
            return testResult.matched && !testResult.matchedChannels.isEmpty();
        }
    }

    public enum NotificationType {
        SERVICE_UPDATE, REFRESH_COMPLETE;
    }

    /**
     * One timed search awaiting completion; it ends when its explorer id list empties in
     * onSearchComplete.
     */
    public static class ActiveSearch {
        public ChannelFilter filter;
        public DeviceCallback callback;
        public List<String> activeExplorerIds = new ArrayList<String>();
        public ActiveSearch(ChannelFilter filter, DeviceCallback callback, List<String> explorerIds) {
            this.filter = filter;
            this.callback = callback;
            // The ids are copied into this search's own list, so later edits to the caller's list
            // do not affect it.
            this.activeExplorerIds.addAll(explorerIds);
        }
    }
    /* Turns on the timed search for this filter and callback, on the filter's active transports. */
    public final void turnOnTimedSearch(final ChannelFilter filterToAdd, final DeviceCallback callbackToAdd) {
        // Acts for proximity filters and for filters naming active transports; a filter with
        // neither returns at once.
        final boolean isTimedSearch = filterToAdd.hasProximity();
        final List<String> activeTransports = filterToAdd.getActiveTransports();
        WhisperLogger.debug("EndpointDiscoveryService",
                String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s", filterToAdd,
                        isTimedSearch, activeTransports),
                null);

        if (!isTimedSearch && activeTransports.isEmpty()) {
            return;
        }
        List<String> explorerCopy;
        if (activeTransports != null && !activeTransports.isEmpty()) {
            explorerCopy = new ArrayList<String>(activeTransports.size());
            for (String transport : activeTransports) {
                // Transport values from the filter are mapped to explorer ids with toTransportName
                // before use.
                explorerCopy.add(CymeRenUtil.toTransportName(transport));
            }
        } else {
            explorerCopy = Collections.emptyList();
        }

        final List<String> explorers = new ArrayList<String>(explorerCopy);
        synchronized (refreshingExplorerIds) {
            // Ids are added without duplicates, so two timed searches on one transport share a
            // single entry, and its first completion report ends it for both.
            for (String tId : explorers) {
                if (!refreshingExplorerIds.contains(tId)) {
                    refreshingExplorerIds.add(tId);
                }
            }
        }

        // The searches run on the main thread. The ActiveSearch is recorded and the timer
        // restarted only after makeSpecificSearches returns; if it throws g_2, neither happens,
        // although the ids were already added above.
        ThreadUtils.postToMainThread("EndpointDiscoveryService_tmdOn", new Runnable() {
            @Override
            public void run() {
                try {
                    if (!explorers.isEmpty()) {
                        WhisperLogger.debug("EndpointDiscoveryService",
                                String.format("turn on timed active transport searches, same account: %b, explorers: %s",
                                        filterToAdd.isSameAccount(), explorers),
                                null);
                        registrar.makeSpecificSearches(null, explorers, filterToAdd.isSameAccount());
                    }
                    synchronized (refreshingExplorerIds) {
                        activeSearches.add(new ActiveSearch(filterToAdd, callbackToAdd, explorers));
                    }
                    scheduleSearchTimer(EndpointDiscoveryService.this);
                } catch (g_2 e) {
                    WhisperLogger.error("EndpointDiscoveryService", "Exception in making specific searches", e);
                }
            }
        });
    }

    /* Turn on any-account search as an update on whether there is any subscriber for any-account filters. */
    public final void enableAnyAccountSearch(ChannelFilter filterToAdd) {
        final List<String> channelsToTest = filterToAdd.splitChannels(filterToAdd.attributes
                .get("Channels"));
        WhisperLogger.debug("FilterMatcher",
                String.format("isActiveSearchOnly gets channels: %s", channelsToTest), null);

        // True only when the filter names channels and none of them is in REMOTE_TRANSPORTS,
        // because removeAll returns false when it removes nothing. Example: channels [x] with x
        // not remote skip the search, while no channels or any remote channel go on.
        final boolean isActiveTransport = channelsToTest != null && !channelsToTest.isEmpty()
                && !channelsToTest.removeAll(ChannelFilter.REMOTE_TRANSPORTS);

        if (isActiveTransport) {
            WhisperLogger.debug("EndpointDiscoveryService",
                    String.format("skip passive all account search: %s", filterToAdd), null);
            return;
        }

        boolean isPassiveAllAccount;
        /* See if there is any subscriber with a filter that is not limited to the same account. */
        synchronized (callbackRegistry) {
            isPassiveAllAccount = false;
            // The check covers every registered filter, not only filterToAdd; any one not limited
            // to the same account turns the search on.
            for (ChannelFilter previousFilter : callbackRegistry.callbacksByFilter.keySet()) {
                if (!previousFilter.isSameAccount()) {
                    isPassiveAllAccount = true;
                    break;
                }
            }
        }
        WhisperLogger.debug("EndpointDiscoveryService",
                String.format("turnOnAnyAccountSearch, any account: %b", isPassiveAllAccount), null);
        // When no such filter exists nothing is posted; this method never turns the search off.
        if (isPassiveAllAccount) {
            final boolean anyAccount = isPassiveAllAccount;
            ThreadUtils.postToMainThread("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        // anyAccount is true here, so the third argument is always false.
                        registrar.makeSpecificSearches(null, null, !anyAccount);
                    } catch (g_2 e) {
                        WhisperLogger.error("EndpointDiscoveryService", "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Each call wraps this service in a new FilterServiceProcessor.
     */
    @Override
    public h_2 getSession() {
        return new FilterServiceProcessor<EndpointDiscoveryService>(this);
    }

    /**
     * Declares DiscoveryService2 as the callback interface, the same class registerCallback passes
     * to the connection cache.
     */
    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class<?>[] {
                DiscoveryService2.class
        };
    }

    /**
     * Returns the shared static description, not a copy.
     */
    @Override
    public ServiceDescription createService() {
        return endpointDescription;
    }

    /**
     * The service itself is the payload.
     */
    @Override
    public Object getPayload() {
        return this;
    }
}
