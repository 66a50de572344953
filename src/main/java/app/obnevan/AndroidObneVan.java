/*
 * Stores rows of the obnevan table, a text hash as primary key with a services blob, in one SQLite
 * file, and deletes rows by hash through the public database field. Creation builds the table and
 * sets a size cap. Any version change drops and recreates the table, which discards every row.
 */
package app.obnevan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.platform.ServiceProvider;
import app.transport.connect.WhisperLogger;

/**
 * SQLite store mapping a hash string to a services blob in the obnevan table.
 */
public class AndroidObneVan extends SQLiteOpenHelper implements ServiceProvider {
  public SQLiteDatabase database;
      public static final String[] columns = {"hash","services"};

  public int deleteHash(String hash) {
    if (this.database == null) {
      WhisperLogger.error("AndroidObneVanProvider", "Failed to delete the hash, database is null.", (Throwable)null);
      return 0;
    } else {
      WhisperLogger.info3("AndroidObneVanProvider", "Deleting entry with hash " + hash, (Throwable)null);
      // Returns how many rows were removed: 0 for an unknown hash, and at most 1 because hash is
      // the primary key.
      return database.delete("obnevan", "hash=?", new String[]{hash});
    }
  }

  public AndroidObneVan(Context context) {
    super(context, "obnevan.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(
            "CREATE TABLE obnevan (hash TEXT PRIMARY KEY,services BLOB "
                    + ")"
    );
    database.setMaximumSize(1000000L);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    database.execSQL("DROP TABLE IF EXISTS obnevan");
    onCreate(database);
  }

}
