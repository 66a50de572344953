/*
 * Runnable scheduled by DiscoveryStore that trims the store's device map and the obnevan SQLite
 * table. While holding the store's monitor, it removes disabled records from the map, but only
 * when there are more than 300 entries. It then releases the lock. If a database is available
 * through the ServiceHost's AndroidObneVan host, it counts the table's rows inside a transaction
 * and calls onUpgrade on the provider with versions 1 and 1 once the count exceeds 2000.
 */
package app.discovery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.Map;

import app.obnevan.AndroidObneVan;
import app.platform.PlatformManager;
import app.platform.ServiceProvider;
import app.services.registrar.PlatformCoreManager;
import app.services.registrar.ServiceHost;
import app.transport.connect.WhisperLogger;

public class PurgeTask implements Runnable {
    public final DiscoveryStore store;

    public PurgeTask(DiscoveryStore discoveryStore) {
        this.store = discoveryStore;
    }

    @Override
    public void run() {
        DiscoveryStore discoveryStore = this.store;
        synchronized (discoveryStore) {
            // no need to purge unless we reached 300 entries; only disabled records are removed
            if (discoveryStore.entries.size() > 300) {
                // Removing through the iterator is what allows the HashMap to be edited during
                // iteration. Calling entries.remove directly would throw
                // ConcurrentModificationException.
                Iterator<Map.Entry<String, DeviceServicesRecord>> iter = discoveryStore.entries.entrySet().iterator();
                while (iter.hasNext()) {
                    DeviceServicesRecord record = iter.next().getValue();

                    // Records that are null are left in the map.
                    if (record != null && !record.isEnabled()) {
                        iter.remove();
                    }
                }
            }
        }

        PlatformManager sService = PlatformCoreManager.getInstance2();
        if (sService != null) {
            ServiceHost serviceHost = sService.getComponent(ServiceHost.class);
            ServiceProvider host = serviceHost.getHost();

            if (host != null) {
                AndroidObneVan androidObneVanProvider = (AndroidObneVan) host;
                SQLiteDatabase db = androidObneVanProvider.database;
                if (db == null) {
                    WhisperLogger.error("AndroidObneVanProvider",
                        "Need to start the hash services provider first", null);
                    return;
                }
                Cursor c = null;
                // The count and the optional onUpgrade run in one transaction. endTransaction in
                // the finally block commits only if setTransactionSuccessful was reached, and the
                // cursor is closed there even after the early return from the catch.
                db.beginTransaction();
                try {
                    c =
                        androidObneVanProvider.database.query("obnevan", new String[]{
                            "hash"}, null, null, null, null, null);
                    WhisperLogger.debug("AndroidObneVanProvider",
                        "count of database=" + c.getCount(), null);
                    // Example: a table with 2000 rows is left as it is, while 2001 rows trigger
                    // onUpgrade.
                    if (c.getCount() > 2000) {
                        androidObneVanProvider
                            .onUpgrade(androidObneVanProvider.database, 1, 1);
                    }
                    androidObneVanProvider.database.setTransactionSuccessful();
                } catch (Exception e) {
                    WhisperLogger.error("AndroidObneVanProvider",
                        "Fail to commit transaction to count and purge database", e);
                    return;
                } finally {
                    androidObneVanProvider.database.endTransaction();
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }
}
