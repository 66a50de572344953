/*
 * Keeps an in-memory map from device uuid to DeviceServicesRecord, seeded with the local device,
 * and answers service and device lookups from it. Instance methods are synchronized on the store,
 * and getService and removeService also lock the record while they touch its services map. Static
 * helpers filter a service list by a device's rank against the local device, and store a service
 * list in the obnevan SQLite table under the 10-character hash from computeHash. The constructor
 * schedules a PurgeTask that trims the map and the table every 12 hours.
 */
package app.discovery;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.discovery.rpc.Device;
import app.discovery.rpc.ServiceDescription;
import app.obnevan.AndroidObneVan;
import app.platform.PlatformManager;
import app.platform.ServiceProvider;
import app.services.registrar.PlatformCoreManager;
import app.services.registrar.ServiceHost;
import app.transport.connect.DescriptionListCodec;
import app.transport.connect.EncryptionUtil;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import b.t.a_2;
import j.a.a.g_2;

public class DiscoveryStore {

    /**
     * Keyed by device uuid. The initial capacity of 300 matches the size above which PurgeTask
     * starts dropping disabled records. PurgeTask reads and edits this map while holding the
     * store's monitor, so other code that touches it should hold that monitor too.
     */
    public final Map<String, DeviceServicesRecord> entries = new HashMap<>(300);

    public DiscoveryStore() {
        // The local device is stored with no first service, so getEntry and getAllServices find a
        // record for the local uuid from construction on.
        entries.put(CymeRenUtil.getLocalUuid(),
            new DeviceServicesRecord(CymeRenUtil.getLocalDevice(true), null));

        PurgeTask purgeTask = new PurgeTask(this);

        // The first run comes after 12 hours, and each later run 12 hours after the previous one
        // ends. The wrapped task passes timedRunnable a name, a key prefix and the same period.
        ThreadUtils.mainThreadPool.scheduleWithFixedDelay(
            ThreadUtils.timedRunnable(
                "DiscoveryStore_purge",
                purgeTask,
                "CYMEREN_MAIN_THREAD_TASK_TIME_TO_RUN_",
                TimeUnit.HOURS.toMillis(12L),
                TimeUnit.HOURS.toMillis(12L)
            ),
            TimeUnit.HOURS.toMillis(12L),
            TimeUnit.HOURS.toMillis(12L),
            TimeUnit.MILLISECONDS
        );
    }

    /**
     * Encodes the list and inserts it into the obnevan table under its computeHash value. Every
     * failure is only logged, since the method returns nothing. Note that computeHash sorts the
     * caller's list by sid in place.
     */
    public static void saveServices(String uuid, List<ServiceDescription> serviceDescriptionList) {
        if (serviceDescriptionList == null || serviceDescriptionList.isEmpty()) {
            WhisperLogger.info3("DiscoveryStore", "services is in valid, don't save to database", null);
            return;
        }

        // Generate hash from Service List
        String sHash = computeHash(serviceDescriptionList);
        // Stops when a_2.D holds for the hash, which is logged as an empty snapshot hash.
        if (a_2.D(sHash)) {
            WhisperLogger.error("DiscoveryStore", "services are not empty, but snapshot hash is empty", null);
            return;
        }

        WhisperLogger.debug("DiscoveryStore", String
            .format("Adding hash %s for services from device %s", sHash, uuid), null);

        AndroidObneVan androidObneVanProvider = null;

        // The database comes from the ServiceHost's host, cast to AndroidObneVan. When the
        // platform manager or the host is absent, nothing is stored and only the final error is
        // logged.
        PlatformManager sService = PlatformCoreManager.getInstance2();

        if (sService != null) {
            ServiceHost serviceHost = sService.getComponent(ServiceHost.class);
            ServiceProvider host = serviceHost.getHost();

            if (host == null) {
                WhisperLogger.debug("DiscoveryStore", "hash service provider doesn't exist", null);
            } else {
                androidObneVanProvider = (AndroidObneVan) host;
            }
        }

        if (androidObneVanProvider != null) {
            // Convert service description list
            // Service List -> Bytes
            byte[] serialized = null;

            try {
                serialized = DescriptionListCodec.encodeDescriptionList(serviceDescriptionList);
            } catch (g_2 e) {
                WhisperLogger
                        .error("AndroidObneVanProvider", "Failed to serialize services", e);
                WhisperLogger.error("DiscoveryStore", "Fail to save hash services pair into database", null);
                return;
            }
            // A value of -1 marks failure. insertWithOnConflict returns -1 on error, and an
            // unknown exception leaves the value at -1, so the final error line runs.
            long res = -1;

            SQLiteDatabase db = androidObneVanProvider.database;
            if (db == null || a_2.D(sHash) || serialized == null) {
                WhisperLogger.error("AndroidObneVanProvider",
                        "Fail to add one entry, invalid arguments", null);
            } else {
                ContentValues values = new ContentValues();
                values.put("hash", sHash);
                values.put("services", serialized);
                try {
                    res = db.insertWithOnConflict("obnevan", null, values,
                            android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL);
                } catch (SQLiteFullException e) {
                    WhisperLogger.error("AndroidObneVanProvider",
                            "Database is full, drop all the tables and recreate again", null);
                    // After onUpgrade is called on the provider with versions 1 and 1, the insert
                    // is retried once. An exception from that retry is not caught here.
                    androidObneVanProvider.onUpgrade(db, 1, 1);
                    res = db.insertWithOnConflict("obnevan", null, values,
                            android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL);
                } catch (SQLiteConstraintException e) {
                    WhisperLogger.info("AndroidObneVanProvider",
                            "Insertion conflict hit, ignore. hash=" + sHash, null);
                    // A constraint violation under CONFLICT_FAIL is treated as already stored.
                    // Since -2 is not -1, the method returns without the final error.
                    res = -2;
                }
                // catch any other exceptions
                catch (Exception e) {
                    WhisperLogger
                            .error("AndroidObneVanProvider", "Unknown SQLite database exception",
                                    e);
                }
            }
            if (res != -1) {
                return;
            }
        }

        WhisperLogger.error("DiscoveryStore", "Fail to save hash services pair into database", null);
    }

    /**
     * Returns null for null input. Otherwise it returns a new list, in the original order, holding
     * only the services that isWithinLevel accepts for the device's rank against the local device.
     * The rank is computed once for the whole list.
     */
    public static List<ServiceDescription> filterServices(List<ServiceDescription> services, Device device) {
        if (services == null) {
            return null;
        }

        List<ServiceDescription> serviceDescriptions = new ArrayList<>();
        int rank = CymeRenUtil.rankAgainstLocal(device);

        for (ServiceDescription service : services) {
            if (CymeRenUtil.isWithinLevel(service, rank)) {
                serviceDescriptions.add(service);
            }
        }

        return serviceDescriptions;
    }

    /**
     * Returns true when a new record is created for an unseen uuid, with this service as its
     * first. For a known uuid the result is whatever putService reports, and the device is read
     * only for its uuid.
     */
    public synchronized boolean addService(ServiceDescription serviceDescription, Device device) {
        String uuid = device.uuid;
        // A service is refused, and logged as an empty service id, when a_2.D holds for its sid.
        if (a_2.D(serviceDescription.sid)) {
            WhisperLogger.info3("DiscoveryStore",
                "Empty service id from " + uuid + " is not supported", null);
            return false;
        }

        DeviceServicesRecord entry;

        if (entries.containsKey(uuid)) {
            entry = entries.get(uuid);
            return entry.putService(serviceDescription);
        }

        entry = new DeviceServicesRecord(device, serviceDescription);

        entries.put(uuid, entry);
        return true;
    }

    /**
     * Returns null when the uuid is unknown, when the record is disabled, or when the sid is
     * absent from its services map.
     */
    public synchronized ServiceDescription getService(String uuid, String sid) {
        ServiceDescription serviceDescription = null;

        DeviceServicesRecord entry = getEntry(uuid);
        if (entry == null || !entry.isEnabled()) {
            return null;
        }

        // The record's own monitor is taken inside the store lock while its services map is read.
        // removeService takes the two locks in the same order.
        synchronized (entry) {
            serviceDescription = entry.services.get(sid);
        }

        return serviceDescription;
    }

    /**
     * Unlike getService, this also removes from disabled records. It returns true only when the
     * sid was present.
     */
    public synchronized boolean removeService(String uuid, String sid) {
        boolean ret = false;

        DeviceServicesRecord entry = getEntry(uuid);
        // getEntry can return null for an unknown uuid, in which case nothing is removed.
        if (entry == null) {
            return false;
        }
        synchronized (entry) {
            if (entry.services.containsKey(sid)) {
                entry.services.remove(sid);
                ret = true;
            }
        }

        return ret;
    }

    public synchronized DeviceServicesRecord getEntry(String uuid) {
        return entries.get(uuid);
    }

    // Hashes the sorted services' string form, truncated to at most 10 characters
    public static String computeHash(List<ServiceDescription> services) {
        // Null or empty input returns the hash of the empty string directly, without the
        // 10-character cut applied below.
        if (services == null || services.isEmpty()) {
            return EncryptionUtil.hash("");
        }

        // Sorting by sid first makes the hash the same whatever the input order. The sort works in
        // place on the caller's list, and a null sid throws from the comparator.
        Collections.sort(services, serviceComparator);

        String tmp = services.toString();
        String hash = EncryptionUtil.hash(tmp);

        int len = hash.length();

        // Example: a 40-character hash yields its first 10 characters, while an 8-character one is
        // returned whole.
        return hash.substring(0, len > 10 ? 10 : len);
    }

    /**
     * The local uuid always gets a fresh local device, even if its record is gone. For any other
     * uuid the check reduces to this: getRecordFor is returned when onlyIfActive is false or the
     * record is enabled. Example: onlyIfActive true with a disabled record gives null.
     */
    public synchronized Device getDeviceInfo(String uuid, boolean onlyIfActive) {
        if (a_2.D(uuid)) {
            return null;
        }

        if (uuid.equals(CymeRenUtil.getLocalUuid())) {
            return CymeRenUtil.getLocalDevice(true);
        }

        DeviceServicesRecord entry = getEntry(uuid);

        if (entry == null) {
            return null;
        }

        if ((onlyIfActive && entry.isEnabled()) || !onlyIfActive) {
            return entry.getRecordFor(onlyIfActive);
        }

        return null;
    }

    /**
     * Applies the same rules as getDeviceInfo to a map entry, for example one taken while
     * iterating entries, so the map lookup is skipped. A null value in the entry gives null.
     */
    public synchronized Device getDeviceInfoFromEntry(Map.Entry<String, DeviceServicesRecord> entry, boolean onlyIfEnabled) {
        if (entry == null) {
            return null;
        }

        String uuid = entry.getKey();
        DeviceServicesRecord deviceServicesRecord = entry.getValue();

        if (a_2.D(uuid) || deviceServicesRecord == null) {
            return null;
        }

        if (CymeRenUtil.getLocalUuid().equals(uuid)) {
            return CymeRenUtil.getLocalDevice(true);
        }

        if ((onlyIfEnabled && deviceServicesRecord.isEnabled()) || !onlyIfEnabled) {
            return deviceServicesRecord.getRecordFor(onlyIfEnabled);
        }

        return null;
    }

    /**
     * Reads the local device's record, seeded in the constructor, and passes true to listServices.
     */
    public synchronized List<ServiceDescription> getAllServices() {
        DeviceServicesRecord entry = getEntry(CymeRenUtil.getLocalUuid());
        return entry.listServices(true);
    }

    public synchronized List<ServiceDescription> getServicesOf(String uuid) {
        DeviceServicesRecord entry = getEntry(uuid);

        if (entry != null) {
            return entry.getAllServices();
        }

        // An unknown uuid gives an immutable empty list rather than null.
        return Collections.emptyList();
    }

    /**
     * A raw Comparator that casts both arguments to ServiceDescription and orders them by sid in
     * String natural order. Arguments of other types throw ClassCastException.
     */
    public static class ServiceIdComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2)
        {
                ServiceDescription sd1 = (ServiceDescription)obj1;
                ServiceDescription sd2 = (ServiceDescription)obj2;

                return sd1.sid.compareTo(sd2.sid);
        }
    }

    /**
     * The shared instance that computeHash sorts with.
     */
    public static ServiceIdComparator serviceComparator = new ServiceIdComparator();

}
