/*
 * Receives mDNS service events, ignores names containing the local uuid, and keeps a
 * JmdnsServiceManager that owns the record and device caches. An added service that maps to a
 * known device is reported as found; otherwise a ResolveTask is posted. A resolved service gets a
 * cache record, created and marked NEED_CONNECT if absent, and unless it is completed,
 * manager.onServiceResolved runs on the thread pool. resolvingServices keeps that work to one run
 * per service name at a time. A removed service only drops the device from tracked devices, and
 * only when its service id matches the local device-manager description.
 */
package app.discovery.jmdns;

import app.discovery.Listener;
import app.discovery.Transport;
import app.discovery.rpc.Device;
import app.mdns.ServiceEvent;
import app.mdns.ServiceEventListener;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import base.util.CompareUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MdnsServiceListener implements ServiceEventListener {

    public JmdnsServiceManager manager;

    /**
     * Guards the check-then-add on resolvingServices; the synchronized set alone would not make
     * contains followed by add atomic.
     */
    public Object lock = new Object();
    public Set<String> resolvingServices = Collections.synchronizedSet(new HashSet());

    public MdnsServiceListener(Transport transport, MdnsManager jmdnsManager, Listener session) {
        manager = new JmdnsServiceManager(transport, jmdnsManager, session);
    }

    @Override
    public void serviceResolved(final ServiceEvent event) {
        final String serviceName = event.getName();

        WhisperLogger.debug("JmdnsServiceListener", String.format("Service Resolved: Service Name: %s Service Type:  %s", serviceName, event.getType()), null);
        if (!isRemoteService(serviceName)) {
            return;
        }
        // The cache is read twice; if the record disappears between the reads, the null branch
        // treats the service as already resolved and returns.
        if (manager.recordCache.getRecord(serviceName) != null) {
            MdnsRecord mdnsRecord = manager.recordCache.getRecord(serviceName);
            boolean alreadyResolved = false;
            if (mdnsRecord != null) {
                synchronized (mdnsRecord) {
                    if (mdnsRecord.completed) {
                        alreadyResolved = true;
                    }
                }
            } else {
                alreadyResolved = true;
            }
            if (alreadyResolved) {
                WhisperLogger.debug("JmdnsServiceListener", "Service already resolved", null);
                return;
            }
        } else {
            WhisperLogger.debug("JmdnsServiceListener", "Service record not exists", null);

            boolean added = false;
            MdnsRecord mdnsRecord = MdnsRecord.parse(serviceName);
            if (mdnsRecord == null) {
                WhisperLogger.error("JmdnsServiceManager", String.format("Could not create a mdns record. Service Name: %s", serviceName), null);
            } else {
                mdnsRecord.state = MdnsRecord.RecordState.NEED_CONNECT;
                MdnsRecordCache recordCache = manager.recordCache;
                // Writes the map directly, so it locks the cache's own monitor, the one its
                // synchronized methods use.
                synchronized (recordCache) {
                    recordCache.records.put(mdnsRecord.getServiceName(), mdnsRecord);
                }
                WhisperLogger.debug("JmdnsServiceManager", String.format("Added new mdns record. Service Name: %s", serviceName), null);
                added = true;
            }

            if (!added) {
                WhisperLogger.debug("JmdnsServiceListener", "Service cannot be added during resolved", null);
                return;
            }
        }

        // Only one resolve per service name may run at a time
        synchronized (lock) {
            if (resolvingServices.contains(serviceName)) {
                return;
            }
            resolvingServices.add(serviceName);
        }
        // The name stays in resolvingServices until the finally block, so a failed resolve can be
        // retried by a later event while duplicate events are dropped meanwhile.
        ThreadUtils.postToThreadPool("JmDNS_resolve_" + serviceName, new Runnable() {

            public void run() {
                try {
                    manager.onServiceResolved(event);
                } catch (Exception e) {
                    WhisperLogger.warn("JmdnsServiceListener", "Failed resolving service", e);
                } finally {
                    synchronized (lock) {
                        resolvingServices.remove(serviceName);
                    }
                }
            }
        });
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        String serviceName = event.getName();

        WhisperLogger.debug("JmdnsServiceListener", String.format("Service Removed: Service Name: %s Service Type:  %s", serviceName, event.getType()), null);
        if (!isRemoteService(serviceName)) {
            return;
        }
        MdnsRecord mdnsRecord = manager.recordCache.getRecord(serviceName);
        if (mdnsRecord == null) {
            WhisperLogger.warn("JmdnsServiceManager", "Service already removed, no record found. ServiceName: " + serviceName, null);
            return;
        }
        // Both the record and the device must exist; if either lookup fails the event is only
        // logged.
        Device device = manager.deviceCache.getDevice(mdnsRecord.getUuid(), true);
        if (device == null) {
            WhisperLogger.warn("JmdnsServiceManager", "Device not found. Service Name: " + serviceName, null);
            return;
        }
        // Only removal of a service whose id equals the local device-manager sid changes state,
        // and even then the loss is not propagated, only untracked.
        if (CymeRenUtil.createDeviceManagerDescription().sid.equals(mdnsRecord.getServiceId())) {
            WhisperLogger.debug("JmdnsServiceManager", "Not propagating loss of " + device.uuid, null);
            manager.trackedDevices.remove(device.uuid);
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        String serviceName = event.getName();

        WhisperLogger.debug("JmdnsServiceListener", String.format("Service Added: Service Name: %s ", serviceName), null);
        if (!isRemoteService(serviceName)) {
            return;
        }
        String serviceType = event.getType();
        String subtype = event.getInfo().getSubtype();
        try {
            // A device the manager can already find is reported straight to the session; an
            // unknown one must be resolved before it can be reported.
            Device device = manager.findDevice(serviceName);
            if (device != null) {
                CompareUtils.notifyDeviceFound(device, manager.deviceCache, manager.session, manager.transport, true);
            } else {
                ThreadUtils.postToMainThread("JmdnsManager_resolve",
                        new ResolveTask(manager.jmdnsManager, serviceType, serviceName, subtype));
            }
        } catch (IllegalArgumentException e) {
            WhisperLogger.warn("JmdnsServiceManager", "Invalid service", e);
        }
    }

    public final boolean isRemoteService(String serviceName) {
        if (serviceName == null) {
            WhisperLogger.debug("JmdnsServiceListener", "Service name is null.", null);
            return false;
        }
        // Substring match: a name such as "sid:<local uuid>:hash:3" is treated as local wherever
        // the uuid appears in it.
        if (serviceName.contains(CymeRenUtil.getLocalUuid())) {
            WhisperLogger.debug("JmdnsServiceListener", "Local device found, skip", null);
            return false;
        }
        return true;
    }
}
