package app.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper implementation for handling database creation and upgrade for application
 */
public class SamDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Changing the version number will drop both tables and create them again, which removes all
     * saved favorites and positions.
     */
    public SamDatabaseHelper(Context context) {
        //name of the database is Sam.db
        //version is 1

        super(context, "Sam.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

  /*
        table for favorite list
   */
        //Create the favorites table
        String CREATE_FAV_TABLE = "CREATE TABLE " +
                "favorites (" +
                "_id"+" INTEGER PRIMARY KEY" +
                ","+
                "url"+ " TEXT,"+
                "image"+" TEXT,"+
                "name"+ " TEXT,"+
                "chid"+ " TEXT)";

        // The favorites table holds url, image, name and chid, all as TEXT.
        sqLiteDatabase.execSQL(CREATE_FAV_TABLE);

  /*
        table for playback positions
   */

        //Create table to save the playback position per url
        String CREATE_POSITION_TABLE = "CREATE TABLE " +

        "positions (" +
                "_id"+" INTEGER PRIMARY KEY"
                +","+
                "url"+ " TEXT,"+
                "position"+" TEXT)";


        // Positions are kept per url as TEXT, so callers must convert them to and from numbers.
        sqLiteDatabase.execSQL(CREATE_POSITION_TABLE);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {
        // Downgrades take the same route as upgrades: drop both tables and rebuild them empty.
        db.execSQL("DROP TABLE IF EXISTS favorites");
        db.execSQL("DROP TABLE IF EXISTS positions");
        // Create tables again
        onCreate(db);


    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        // No migration runs; any version change loses the stored data.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS favorites");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS positions");
        // Create tables again
        onCreate(sqLiteDatabase);


    }
}
