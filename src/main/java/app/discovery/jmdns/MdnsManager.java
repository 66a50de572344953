/*
 * Advertises the local device over mDNS under the "_amzn-wplay._tcp.local." type and manages the
 * matching browse listener, all through the nested ServiceRegistry. registerService replaces any
 * earlier registration: it hashes the stored services, bumps a wrapping sequence when the device
 * or that hash changed, builds a "sid:uuid:hash:sequence" name and a TXT map, registers, and then
 * saves the services. The fields sequence, lastSnapshot and lastNetworkState carry state from one
 * registration to the next. The constructor leaves discovery, jmdnsHolder and snapshotProvider
 * null, so they must be assigned before any other method runs. Cache clearing takes locks in a
 * fixed order: jmdnsHolder, its manager, then the record cache.
 */
package app.discovery.jmdns;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.discovery.DiscoveryStore;
import app.discovery.Listener;
import app.discovery.Transport;
import app.sdk.core.jmdns.MdnsClient;
import app.sdk.core.jmdns.impl.ServiceEntry;
import app.platform.PlatformManager;
import app.sdk.core.platform.feature.DeviceRegistry;
import app.sdk.core.rpc.Device;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import cymeren.config.AuthProvider;
import app.mdns.manager.util.MdnsTxtParser;
import app.services.registrar.ServiceProvider;
import app.transport.connect.EncryptionUtil;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import common.text.CompareUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MdnsManager {
    public ServiceRegistry registry;
    public boolean started;

    public MdnsManager(Context context, Transport transport) {
        registry = new ServiceRegistry(this, context, transport);
        started = false;
    }

    /**
     * Holds the mDNS client, the listener, the multicast lock and the registration state; it keeps
     * a back reference to the owning MdnsManager.
     */
    public static final class ServiceRegistry {
        public MdnsClient discovery;
        /**
         * Non-null only while a browse listener is registered; it is volatile so add and remove
         * calls from different threads see the current value.
         */
        public volatile String activeServiceType;
        public WifiManager.MulticastLock multicastLock;
        /**
         * Device seen at the last successful registration; it is compared with the current device
         * to decide whether the sequence advances.
         */
        public Device lastNetworkState;
        /**
         * Counter kept in 0..999999 and appended to the service name; it starts at a random value
         * rather than 0.
         */
        public int sequence;
        public MdnsServiceListener jmdnsHolder;
        public DiscoveryStore snapshotProvider;
        /**
         * Service hash from the last successful registration, compared with the fresh hash in
         * registerService.
         */
        public String lastSnapshot;
        public final Transport config;
        public DeviceManager network;
        public Listener descriptorCache;
        public final Context context;
        public final MdnsManager owner;

        public ServiceRegistry(final MdnsManager ownerRef, final Context applicationContext,
                final Transport transport) {
            super();
            int nextInt;
            // The Random is shared and static, and the same class lock guards the sequence
            // increment in registerService; nextInt(999999) yields 0..999998.
            synchronized (MdnsTxtParser.class) {
                nextInt = MdnsTxtParser.random.nextInt(999999);
            }
            this.sequence = nextInt;
            this.context = applicationContext;
            this.config = transport;
            this.owner = ownerRef;
        }

        /**
         * Empties the manager's service map while holding the holder lock and then the manager
         * lock, the same order clearAllCaches uses.
         */
        public final void clearCache() {
            synchronized (this.jmdnsHolder) {
                final JmdnsServiceManager jmdnsServiceManager = this.jmdnsHolder.manager;
                synchronized (jmdnsServiceManager) {
                    WhisperLogger.info("JmdnsServiceManager", "clearCacheForDiscoveryManager2()", null);
                    jmdnsServiceManager.services.clear();
                }
            }
        }

        /**
         * Clears the record cache under holder, manager and cache locks, then clears
         * resolvingServices under holder.lock, and closes the discovery client only after every
         * lock is released.
         */
        public final void clearAllCaches() {
            synchronized (this.jmdnsHolder) {
                final JmdnsServiceManager jmdnsServiceManager = this.jmdnsHolder.manager;
                synchronized (jmdnsServiceManager) {
                    final MdnsRecordCache recordCache = jmdnsServiceManager.recordCache;
                    synchronized (recordCache) {
                        recordCache.records.clear();
                    }
                }
                synchronized (this.jmdnsHolder.lock) {
                    this.jmdnsHolder.resolvingServices.clear();
                }
            }
            this.discovery.close();
        }

        public final void registerService(final ServiceDescription serviceDescription) {
            WhisperLogger.info("JmdnsManager", "Creating or resetting service for Description: " + serviceDescription, null);
            // Only a description whose sid matches the device-manager description is advertised; a
            // null description is rejected here too.
            final boolean supported = serviceDescription != null && CymeRenUtil.createDeviceManagerDescription().sid.equals(serviceDescription.sid);
            if (!supported) {
                WhisperLogger.warn("JmdnsManager", "Description not supported. Unable to create or reset service for Description: " + serviceDescription, null);
                return;
            }
            try {
                // Removing the old registration first lets the new one replace it; on failure the
                // method returns before touching sequence or snapshot.
                this.discovery.unregisterAllServices();
            }
            catch (Exception ex) {
                WhisperLogger.error("JmdnsManager", "Failed unregistering service", ex);
                return;
            }
            final DiscoveryStore store = this.snapshotProvider;
            final String computeHash;
            synchronized (store) {
                // The hash covers every stored service and is taken under the store's lock, so it
                // reflects one consistent list.
                computeHash = DiscoveryStore.computeHash(store.getAllServices());
            }
            final Device localDevice = CymeRenUtil.getLocalDevice(true);
            // The state counts as changed unless both the device and the hash match the last
            // registration; for example, with the same device and a hash going from "ab" to "cd",
            // the sequence goes from 41 to 42.
            final boolean changed = !(localDevice.isSameAs(this.lastNetworkState) && CompareUtils.isEqual(this.lastSnapshot, computeHash));
            WhisperLogger.debug("JmdnsManager", String.format("Last updated snapshot: %s Current snapshot: %s Changed: %s", this.lastSnapshot, computeHash, changed), null);
            if (changed) {
                // Advance the sequence, wrapping back to 0 at 1,000,000.
                final int current = this.sequence;
                int next;
                synchronized (MdnsTxtParser.class) {
                    next = current + 1;
                    // For example, 999999 + 1 gives 1000000, which wraps to 0.
                    if (next >= 1000000) {
                        next = 0;
                    }
                }
                this.sequence = next;
            }
            // Without an inet route nothing is registered, but the services are still saved at the
            // end of the method.
            if (!localDevice.routes.containsKey("inet")) {
                WhisperLogger.warn("JmdnsManager", "skipping registerService as local device does not contain inet route", null);
            }
            else {
                final int unsecurePort = localDevice.routes.get("inet").unsecurePort;
                final String sid = serviceDescription.sid;
                final String uuid = localDevice.uuid;
                final int sequence = this.sequence;
                String serviceName;
                // The name is built only when sid, hash and uuid are non-empty and the sequence is
                // in range; otherwise a null name goes to ServiceEntry.create.
                if (!CompareUtils.isEmpty(sid) && !CompareUtils.isEmpty(computeHash) && !CompareUtils.isEmpty(uuid) && sequence < 1000000 && sequence >= 0) {
                    // For example, sid "s", uuid "u", hash "h" and sequence 7 give "s:u:h:7".
                    serviceName = new StringBuffer().append(sid).append(":").append(uuid).append(":").append(computeHash).append(":").append(sequence).toString();
                }
                else {
                    WhisperLogger.debug("AndroidMdnsRecord", "Fail to compile avahi service name using:" + sid + "," + uuid + "," + computeHash + "," + sequence, null);
                    serviceName = null;
                }
                final Route route2 = localDevice.routes.get("inet");
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tr", "tcp");
                hashMap.put("dpv", String.valueOf(1));
                hashMap.put("n", localDevice.name);
                hashMap.put("u", localDevice.uuid);
                hashMap.put("t", String.valueOf(localDevice.type));
                hashMap.put("at", localDevice.accountHint);
                hashMap.put("c", localDevice.category);
                hashMap.put("fy", localDevice.family);
                hashMap.put("pv", Integer.toString(localDevice.protocolVersion));
                final String deviceType = CymeRenUtil.getDeviceType(localDevice);
                if (deviceType != null) {
                    hashMap.put("ad", deviceType);
                }
                hashMap.put("mv", String.valueOf(serviceDescription.minSupportedVersion));
                hashMap.put("a", String.valueOf(serviceDescription.accessLevel));
                hashMap.put("v", String.valueOf(serviceDescription.version));
                hashMap.put("s", String.valueOf(serviceDescription.security));
                hashMap.put("f", String.valueOf(serviceDescription.flags));
                hashMap.put("sn", serviceDescription.friendlyName);
                if (route2 != null) {
                    hashMap.put("sp", String.valueOf(route2.securePort));
                    WhisperLogger.info("AndroidMdnsUtil", "Secure port compiled from device :" + route2.securePort, null);
                }
                // Drops every entry that CompareUtils.isEmpty rejects, such as a missing account
                // hint, so those keys are left out of the TXT record.
                final Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (CompareUtils.isEmpty(iterator.next().getValue())) {
                        iterator.remove();
                    }
                }
                final PlatformManager instance2 = PlatformManager.getInstance();
                String accountHash;
                if (instance2.hasComponent(ServiceProvider.class)) {
                    // The account id comes from the registration callback held by the
                    // ServiceProvider's registry; without that component no account hash is sent.
                    final DeviceRegistry.Registration registration = (DeviceRegistry.Registration)((AuthProvider)instance2.getComponent(ServiceProvider.class).getServiceRegistry()).callback;
                    final String accountId = registration.getAccountId();
                    if (!CompareUtils.isEmpty(accountId)) {
                        // Hashed value, cut to at most 12 characters.
                        final String hashed = EncryptionUtil.hash(accountId);
                        final int length = hashed.length();
                        // For example, a 40-character hash keeps its first 12 characters, while an
                        // 8-character hash is kept whole.
                        accountHash = hashed.substring(0, length > 12 ? 12 : length);
                    }
                    else {
                        accountHash = null;
                    }
                }
                else {
                    accountHash = null;
                }
                final ServiceEntry serviceEntry = new ServiceEntry(ServiceEntry.create("_amzn-wplay._tcp.local.", serviceName, accountHash), unsecurePort, 0, 0, false, ServiceEntry.toProperties(hashMap));
                try {
                    this.discovery.registerService(serviceEntry);
                    // Snapshot and device are stored only after a successful registration, so
                    // after a failure the next call sees a change and advances the sequence again.
                    this.lastSnapshot = computeHash;
                    this.lastNetworkState = localDevice;
                    WhisperLogger.debug("JmdnsManager", "Successfully registered. Service Name: " + serviceEntry.getName(), null);
                }
                catch (IOException ex2) {
                    WhisperLogger.error("JmdnsManager", "Failed to register service", ex2);
                }
            }
            // Runs whether registration succeeded, failed or was skipped; it is not reached only
            // after the two early returns.
            final DiscoveryStore snapshotProvider = this.snapshotProvider;
            final Device localDevice2 = CymeRenUtil.getLocalDevice(false);
            final List<ServiceDescription> services = snapshotProvider.getAllServices();
            DiscoveryStore.saveServices(localDevice2.uuid, services);
        }

        /**
         * Removing any current listener first keeps at most one registered; activeServiceType is
         * set only after the add succeeds.
         */
        public final void addServiceListener() {
            try {
                this.removeServiceListener();
                this.discovery.addServiceListener("_amzn-wplay._tcp.local.", this.jmdnsHolder);
                this.activeServiceType = "_amzn-wplay._tcp.local.";
            }
            catch (Exception ex) {
                WhisperLogger.error("JmdnsManager", "failed adding service listener", ex);
            }
        }

        public final void releaseMulticastLock() {
            // Releasing only a lock that is held, then nulling the field, turns repeat calls into
            // no-ops.
            if (this.multicastLock != null && this.multicastLock.isHeld()) {
                this.multicastLock.release();
                this.multicastLock = null;
                WhisperLogger.debug("JmdnsManager", "Multicast Lock released", null);
            }
        }

        public final void removeServiceListener() {
            try {
                // Does nothing when no listener is active; if removal throws, activeServiceType
                // stays set.
                if (this.activeServiceType != null) {
                    this.discovery.removeServiceListener(this.activeServiceType, this.jmdnsHolder);
                    this.activeServiceType = null;
                }
            }
            catch (Exception ex) {
                WhisperLogger.error("JmdnsManager", "failed removing service listener", ex);
            }
        }
    }
}
