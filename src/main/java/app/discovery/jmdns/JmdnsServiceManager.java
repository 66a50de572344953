/*
 * Turns mDNS discovery events into devices and service records for the discovery layer.
 * onServiceAdded parses a found service name into an MdnsRecord and compares it with the cached
 * record for the same service id and uuid. It either returns a device the DiscoveryStore already
 * holds, or leaves the record in recordCache with a state saying how its services must later be
 * fetched. onServiceResolved then reads the resolved address and TXT fields, builds a Device and a
 * ServiceDescription, and fetches services by hash or by exchange according to that state, merging
 * new or changed results into the discovery host. recordCache and the services map are the state
 * shared between the two calls, so onServiceResolved can only finish a name that onServiceAdded
 * has cached.
 */
package app.discovery.jmdns;

import android.database.Cursor;

import base.util.CompareUtils;
import app.mdns.manager.util.MdnsTxtParser;
import com.app.core.android.services.HashServicesProvider;
import app.services.registrar.PlatformCoreManager;
import app.discovery.DiscoveryManager2;
import app.discovery.DiscoveryStore;
import app.discovery.Listener;
import app.discovery.Transport;
import app.obnevan.AndroidObneVan;
import com.app.core.jmdns.ServiceEvent;
import com.app.core.jmdns.ServiceInfo;
import app.platform.PlatformManager;
import app.platform.ServiceProvider;
import com.app.core.rpc.AccessLevel;
import com.app.core.rpc.Device;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import app.common.util.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class JmdnsServiceManager {
   /**
    * Passed on to exchangeServices, resolveServicesByHash and mergeDevice as the transport the
    * device was found on.
    */
   public Transport context;
   public MdnsManager manager;
   /**
    * Records seen by onServiceAdded, keyed by service name; onServiceResolved looks the resolved
    * name up here to choose how the services are fetched.
    */
   public MdnsRecordCache recordCache;
   /**
    * Must be a DiscoveryManager2: the constructor casts it to reach its discoveryStore, and
    * onServiceResolved casts it to reach its merger.
    */
   public Listener discoveryHost;
   public DiscoveryStore discoveryStore;

   // Hold the last completed DeviceServices
   // DeviceUuid -> DeviceServices
   public Map<String, DeviceRecord> services =
         new HashMap<String, DeviceRecord>();

   /**
    * Throws ClassCastException when discoveryHost is not a DiscoveryManager2. The record cache is
    * created here, so it starts empty.
    */
   public JmdnsServiceManager(Transport context,
         MdnsManager manager, Listener discoveryHost) {
      this.context = context;
      this.manager = manager;
      this.discoveryHost = discoveryHost;
      this.discoveryStore = ((DiscoveryManager2) discoveryHost).discoveryStore;
      this.recordCache = new MdnsRecordCache();
   }

   /**
    * Returns a Device only when the cached record is completed, has the same hash and sequence,
    * and the DiscoveryStore still knows the uuid. Every other path returns null after caching the
    * new record with state NEED_CONNECT, or NEED_RESOLVE when the hash is known locally and the
    * cached record was incomplete or had another hash. Throws IllegalArgumentException when the
    * name cannot be parsed.
    */
   public final Device onServiceAdded(final String svcName) {
      boolean completed = false;

      // Default path: the services have to be exchanged with the device itself.
      MdnsRecord.RecordState state = MdnsRecord.RecordState.NEED_CONNECT;
      String logString = CommonUtils.concatStrings("processServiceAdded ",
            svcName);

      // Parse incoming service that could be either a full record or partial
      MdnsRecord record = MdnsRecord.parse(svcName);
      // An unparseable name reaches the caller as an exception, and nothing is cached for it.
      if (record == null) {
         throw new IllegalArgumentException(String.format(
               "Could not create a mdns record. Service Name: %s",
               svcName));
      }

      String serviceId = record.getServiceId();
      String uuid = record.getUuid();
      MdnsRecord existingRecord;
      // The lookup and the insert of a new record both lock on the cache object.
      synchronized (recordCache) {
         existingRecord = recordCache.findRecord(serviceId, uuid);
      }
      if (existingRecord != null) {
         // Check if the service is marked as complete.
         synchronized (existingRecord) {
            // onServiceResolved sets completed under the record's own lock, so it is read under
            // that lock here too.
            completed = existingRecord.completed;
         }
         boolean sameHash = existingRecord.getHash()
               .equals(record.getHash());
         int sequence;
         synchronized (record) {
            sequence = record.sequence;
         }
         boolean sameSequenceNumber;
         synchronized (existingRecord) {
            sameSequenceNumber =
                  (sequence == existingRecord.sequence);
         }

         // Check whether the hash of the new record is known to the hash services.
         String hash = record.getHash();
         boolean hashKnown;
         PlatformManager platform = PlatformCoreManager.getPlatform();
         if (platform == null) {
            hashKnown = false;
         } else {
            ServiceProvider provider = platform
                  .getServiceProvider(HashServicesProvider.class).get();
            if (provider == null) {
               WhisperLogger.debug("DiscoveryStore",
                     "hash service provider doesn't exist", null);
               hashKnown = false;
            } else {
               AndroidObneVan obneVan = (AndroidObneVan) provider;
               Cursor cursor = null;
               try {
                  cursor = obneVan.database.query("obnevan",
                        new String[] { "hash" }, "hash=?",
                        new String[] { hash }, null, null, null);
                  if (cursor != null && cursor.moveToFirst()) {
                     hashKnown = !CompareUtils.isEmpty(cursor.getString(0));
                  } else {
                     hashKnown = false;
                  }
               } catch (Exception e) {
                  WhisperLogger.error("AndroidObneVanProvider",
                        "Fail to query database", e);
                  hashKnown = false;
               } finally {
                  // Closing in finally releases the cursor even when the query or read throws.
                  if (cursor != null) {
                     cursor.close();
                  }
               }
            }
         }

         // A complete record with the same hash and sequence is returned
         // directly when its device is still in the DiscoveryStore.
         if (completed && sameHash) {
            if (!sameSequenceNumber) {
               WhisperLogger.debug("JmdnsServiceManager",
                     CommonUtils.newBuilder(logString)
                     .append(" Known record, different sequence.").toString(),
                     null);
            } else {
               Device device = discoveryStore.getDeviceInfo(
                     record.getUuid(), false);
               if (device != null) {
                  CommonUtils.logError(logString,
                        " Known record, in DiscoveryStore.",
                        "JmdnsServiceManager",
                        null);
                  return device;
               }
               WhisperLogger.debug("JmdnsServiceManager",
                     CommonUtils.newBuilder(logString)
                     .append(" Known record, not in DiscoveryStore.").toString(),
                     null);
            }
            // The new record takes the cached one's place, so its hash and state are what
            // onServiceResolved sees next.
            recordCache.replaceRecord(existingRecord, record);
         } else {
            WhisperLogger.debug("JmdnsServiceManager",
                  logString
                  + " Known record, complete="
                  + completed
                  + " sameHash="
                  + sameHash,
                  null);
            recordCache.replaceRecord(existingRecord, record);
            // Only this branch lets a locally known hash skip the exchange; a completed same-hash
            // record that reaches replaceRecord above always reconnects.
            if (hashKnown) {
               state = MdnsRecord.RecordState.NEED_RESOLVE;
            }
         }
         // The state is set on the record that was handed to replaceRecord, and onServiceResolved
         // later branches on it.
         record.state = state;
      } else {
         CommonUtils.logError(logString, " Unknown record.",
               "JmdnsServiceManager", null);

         // This is a new record, no cache entry exists.
         record.state = state;
         synchronized (recordCache) {
            // Keyed by the parsed service name; onServiceResolved finds the record only if it is
            // looked up under this same name.
            recordCache.records.put(record
                  .getServiceName(), record);
         }
      }

      // Null tells the caller that no device is ready yet and the service still needs resolving.
      return null;
   }

   /**
    * Builds a Device and a ServiceDescription from the event, then completes the cached record.
    * NEED_CONNECT exchanges services over the "inet" route; any other state tries the record's
    * hash first and exchanges only when that gives nothing. New or changed results are merged into
    * the discovery host. The record ends as COMPLETED whenever both objects were built and the
    * record was found, even if no services were obtained.
    */
   public void onServiceResolved(ServiceEvent ev) {
      String svcName = ev.getName();
      ServiceInfo serviceInfo = ev.getInfo();
      // Parse incoming service.
      MdnsTxtParser svcParser =
            new MdnsTxtParser(serviceInfo,
                  recordCache.getRecord(svcName));
      // Create the Device and Description records from the parsed
      // information
      Device device;
      // Only the first entry is used. It may hold an IPv6 literal despite the variable name, in
      // which case it moves to ipv6Address; text in neither form clears both.
      if (serviceInfo.getInet4Addresses() != null
            && svcParser.serviceInfo.getInet4Addresses().length != 0) {
         String ipv4Address = svcParser.serviceInfo.getInet4Addresses()[0].getHostAddress();
         String ipv6Address;
         if (ipv4Address != null) {
            if (InetAddressUtils.isIPv4Address(ipv4Address)) {
               ipv6Address = null;
            } else if (InetAddressUtils.isIPv6Address(ipv4Address)) {
               ipv6Address = ipv4Address;
               ipv4Address = null;
            } else {
               ipv4Address = null;
               ipv6Address = null;
            }
         } else {
            ipv4Address = null;
            ipv6Address = null;
         }
         Route route;
         if (CompareUtils.isEmpty(ipv4Address) && CompareUtils.isEmpty(ipv6Address)
               && CompareUtils.isEmpty(null)) {
            route = null;
         } else {
            route = new Route();
            route.uri = null;
            route.ipv4 = ipv4Address;
            route.ipv6 = ipv6Address;
         }
         // The resolved service port becomes the unsecure port; the secure port read from the TXT
         // record must differ from it.
         route.setUnsecurePort(svcParser.serviceInfo.getPort());
         Map<String, String> txtRecord = svcParser.txtRecord;
         MdnsRecord parsedRecord = svcParser.record;
         // Labeled block: each failed check logs, sets device to null and breaks out, so the code
         // after it only has to test device for null.
         createDevice: {
            if (MdnsTxtParser.getDiscoveryVersion(txtRecord) == -1) {
               WhisperLogger.error("AndroidMdnsUtil",
                     "no discovery version found, return", null);
               device = null;
               break createDevice;
            }
            device = new Device();
            // The uuid comes from the TXT key "u"; when that is empty it falls back to the uuid
            // parsed from the cached record's service name.
            String uuid = txtRecord.get("u");
            if (CompareUtils.isEmpty(uuid)) {
               if (parsedRecord == null) {
                  WhisperLogger.error("AndroidMdnsUtil",
                        "Unable to create UUID for Device from TXT record.", null);
                  device = null;
                  break createDevice;
               }
               String recordUuid = parsedRecord.getUuid();
               if (CompareUtils.isEmpty(recordUuid)) {
                  WhisperLogger.error("AndroidMdnsUtil",
                        "Unable to create UUID for Device from Avahi service name.", null);
                  device = null;
                  break createDevice;
               }
               device.uuid = recordUuid;
            } else {
               device.uuid = uuid;
            }
            String deviceUuid = device.uuid;
            // A device reporting the local uuid is dropped, so this device never discovers itself.
            if (!CompareUtils.isEmpty(deviceUuid)
                  && deviceUuid.equals(CymeRenUtil.getLocalDeviceUuid())) {
               WhisperLogger.error("AndroidMdnsUtil",
                     "Unable to populate device with the same UUID as local device", null);
               device = null;
               break createDevice;
            }
            String name = txtRecord.get("n");
            // Without a name the uuid serves as the friendly name; the numeric TXT fields below
            // fall back to 0 when parsing gives nothing.
            device.friendlyName = CompareUtils.isEmpty(name) ? device.uuid : name;
            device.setDeviceType(MdnsTxtParser.parseInt(txtRecord.get("t"), 0));
            device.accountHint = txtRecord.get("at");
            device.cdsId = txtRecord.get("c");
            device.familyName = txtRecord.get("fy");
            // The protocol version is only set when "pv" is present, so otherwise the Device keeps
            // its own default.
            if (txtRecord.containsKey("pv")) {
               device.setProtocolVersion(MdnsTxtParser.parseInt(txtRecord.get("pv"), 0));
            }
            if (!CompareUtils.isEmpty("inet")) {
               // Example: with port 4000, sp=4001 stores the route under "inet" with secure port
               // 4001. A missing sp (-1), 0, or 4000 drops the device.
               int securePort = MdnsTxtParser.parseInt(txtRecord.get("sp"), -1);
               if (securePort > 0 && securePort != route.unsecurePort) {
                  route.setSecurePort(securePort);
                  device.putToRoutes("inet", route);
                  CymeRenUtil.putExtendedInfo(device, "dev.amazon.device.type",
                        txtRecord.get("ad"));
               } else {
                  WhisperLogger.error("AndroidMdnsUtil",
                        "Unable to find secure port for Device: " + device.uuid, null);
                  device = null;
               }
            } else {
               WhisperLogger.error("AndroidMdnsUtil",
                     "Unable to create route for Device: " + device.uuid, null);
               device = null;
            }
         }
      } else {
         WhisperLogger.debug("AndroidMdnsUtil", "No ipv4 address", null);
         device = null;
      }

      Map<String, String> txtRecord = svcParser.txtRecord;
      MdnsRecord parsedRecord = svcParser.record;
      ServiceDescription description;
      // Same labeled pattern as createDevice; the service id comes from the TXT key "i" or else
      // from the cached record's service id.
      createDescription: {
         if (MdnsTxtParser.getDiscoveryVersion(txtRecord) == -1) {
            WhisperLogger.error("AndroidMdnsUtil",
                  "no discovery version found, return", null);
            description = null;
            break createDescription;
         }
         description = new ServiceDescription();
         String sid = txtRecord.get("i");
         if (CompareUtils.isEmpty(sid)) {
            if (parsedRecord == null) {
               WhisperLogger.error("AndroidMdnsUtil",
                     "Unable to get sid for Description.", null);
               description = null;
               break createDescription;
            }
            String recordSid = parsedRecord.getServiceId();
            if (CompareUtils.isEmpty(recordSid)) {
               WhisperLogger.error("AndroidMdnsUtil",
                     "Unable to get sid for Description", null);
               description = null;
               break createDescription;
            }
            description.sid = recordSid;
         } else {
            description.sid = sid;
         }
         // Any other service id is rejected, because only the DeviceManager service is expected
         // here.
         if (!"amzn.dmgr".equals(description.sid)) {
            WhisperLogger.info3("AndroidMdnsUtil",
                  "Rejecting Description, expected only DeviceManager service", null);
            description = null;
            break createDescription;
         }
         // Any of the LOCAL, HIDDEN or ACCOUNT bits rejects the description; only a level with
         // none of them, such as the default 0, passes.
         description.setAccessLevel(MdnsTxtParser.parseInt(txtRecord.get("a"), 0));
         if ((description.accessLevel & CompareUtils.toBitMask(new AccessLevel[] {
               AccessLevel.LOCAL, AccessLevel.HIDDEN, AccessLevel.ACCOUNT })) != 0) {
            WhisperLogger.error("AndroidMdnsUtil",
                  "Rejecting DeviceManager description, needs to be publicly accessible.", null);
            description = null;
            break createDescription;
         }
         description.setVersion((short) MdnsTxtParser.parseInt(txtRecord.get("v"), 0));
         // Example: v=1, or a missing v that parses as 0, is rejected; v=2 or more passes.
         if (description.version < 2) {
            WhisperLogger.error("AndroidMdnsUtil",
                  "Other DeviceManager version is too low to use this version of DeviceManager", null);
            description = null;
            break createDescription;
         }
         description.setSecurity(MdnsTxtParser.parseInt(txtRecord.get("s"), 0));
         description.flags = MdnsTxtParser.parseInt(txtRecord.get("f"), 0);
         description.isSetVector[2] = true;
         short minVersion = description.minSupportedVersion =
               (short) MdnsTxtParser.parseInt(txtRecord.get("mv"), 0);
         description.isSetVector[4] = true;
         // Example: mv=3 means the peer needs a newer DeviceManager and is ignored; a missing mv
         // (0) or mv=2 passes.
         if (minVersion > 2) {
            WhisperLogger.error("AndroidMdnsUtil",
                  "Other DeviceManager requires higher version, ignoring service", null);
            description = null;
            break createDescription;
         }
         description.friendlyName = txtRecord.get("sn");
      }

      // The device is only processed when both halves were built; either failure skips it.
      if (device != null && description != null) {
         MdnsRecord record = recordCache.getRecord(svcName);
         // No record under this name means onServiceAdded never cached it, so nothing is fetched
         // and no state changes.
         if (record == null) {
            WhisperLogger.warn("JmdnsServiceManager",
                  "Cannot find the record. " +
                  "Service Name: " + svcName,
                  null);
            return;
         }

         DeviceRecord deviceRecord = null;
         // NEED_CONNECT covers new records, incomplete records whose hash is unknown, and
         // completed records that fell through the onServiceAdded check.
         if (record.state == MdnsRecord.RecordState.NEED_CONNECT) {
            WhisperLogger.info3("JmdnsServiceManager",
                  "Device info only or hash unknown, exchange services",
                  null);
            deviceRecord = CompareUtils.exchangeServices(
                  device, discoveryHost, "inet", context,
                  discoveryStore);
         } else {
            WhisperLogger.info3("JmdnsServiceManager",
                  "Services found with known hash", null);
            deviceRecord =
                  CompareUtils.resolveServicesByHash(device, record.getHash(),
                        discoveryStore, discoveryHost, context, true);
            if (deviceRecord == null) {
               deviceRecord = CompareUtils.exchangeServices(device,
                     discoveryHost, "inet", context, discoveryStore);
            }
         }
         // Without a DeviceRecord the record stays incomplete, so a later onServiceAdded will not
         // return it from the store.
         if (deviceRecord != null) {
            synchronized (record) {
               record.completed = true;
            }

            // Maintain the services sorted or else we cannot compare them
            List<ServiceDescription> services = deviceRecord.services;
            if (services == null) {
               WhisperLogger.error("DiscoveryStore",
                     "Invalid input null services, can't sort",
                     null);
            } else {
               // Sorting with the store's comparator keeps lists in one order, so the equals
               // comparison below does not depend on arrival order.
               Collections.sort(services, DiscoveryStore.serviceComparator);
            }
            // put returns the previous record for the uuid. Example: the same device with an equal
            // sorted list skips the merge, while one extra service triggers it.
            DeviceRecord existingRecord = this.services.put(deviceRecord.device.uuid,
                  deviceRecord);
            if (existingRecord == null
                  || !(existingRecord.device.isSameDevice(deviceRecord.device)
                        && (existingRecord.services == null
                              ? deviceRecord.services == null
                              : existingRecord.services.equals(deviceRecord.services)))) {
               // update only if newly added or matching entry isn't same
               // in cache.
               ((DiscoveryManager2) discoveryHost).merger
                     .mergeDevice(context, deviceRecord);
            }
         }

         // Set even when no DeviceRecord was obtained, ending this resolve attempt for the record.
         record.state = MdnsRecord.RecordState.COMPLETED;
         context.getName();
      } else {
         WhisperLogger.error("JmdnsServiceManager",
               "Failed to populate device or description",
               null);
      }
   }
}
