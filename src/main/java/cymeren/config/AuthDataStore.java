/*
 * Stores device authentication blobs in one SQLite table inside knownDeviceData.db, keyed by a
 * text uuid and managed through SQLiteOpenHelper at schema version 1. After construction, open()
 * must be called to get the writable handle. That handle lives in the static database field, which
 * every instance shares.
 */
package cymeren.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.platform.StorageBackend;
import app.transport.connect.WhisperLogger;
import serial.Serializer;

import java.io.ByteArrayOutputStream;

public class AuthDataStore extends SQLiteOpenHelper implements StorageBackend {
    private static final String CREATE_DEVICE_AUTHENTICATION_TABLE = "CREATE TABLE deviceAuthRecords( uuid TEXT PRIMARY KEY,authdata BLOB )";
    private static final String FILENAME = "knownDeviceData.db";
    private static final String TAG = "AuthDataStorageProviderImpl";
    public static SQLiteDatabase database;
    public static boolean opened;

    static {
        new ByteArrayOutputStream();
        new Serializer(15);
    }

    public AuthDataStore(Context context) {
        super(context, FILENAME, null, 1);
        opened = false;
    }

    /**
     * If a handle is already held, this helper is closed before reopening. On any exception the
     * error is logged and opened keeps its earlier value.
     */
    public synchronized void open() {
        try {
            if (database != null) {
                close();
            }
            database = getWritableDatabase();
            // 10485760 bytes is 10 × 1024 × 1024, a 10 MiB cap.
            database.setMaximumSize(10485760L);
            opened = true;
        } catch (Exception e) {
            WhisperLogger.error(TAG, "Error occured attempting to open databse", e);
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE_AUTHENTICATION_TABLE);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored record and then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS deviceAuthRecords");
        db.execSQL(CREATE_DEVICE_AUTHENTICATION_TABLE);
    }
}
