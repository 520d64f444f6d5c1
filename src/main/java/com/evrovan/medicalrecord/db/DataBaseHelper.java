/*
 * Opens a single SQLite file for the app. It creates every table on first open, and drops and
 * rebuilds them when the schema version goes up. init makes the one shared instance and
 * getInstance hands it out, so getInstance returns null until init has run.
 */
package com.evrovan.medicalrecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, with the tables DBTable describes.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "medicalrecord.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which discards
     * every stored row.
     */
    private static final int DB_VERSION = 1;

    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** Called once by the application as it starts: the database is that application's. */
    public static synchronized void init(Context context) {
        // The application context keeps the helper from holding on to an activity. A second call
        // replaces the earlier instance.
        instance = new DataBaseHelper(context.getApplicationContext());
    }

    public static DataBaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBTable.CREATE_BOOK_SHELF_TABLE_SQL());
        db.execSQL(DBTable.CREATE_DOWNLOAD_ENTRY_TABLE_SQL());
        db.execSQL(DBTable.CREATE_NOTE_CARRIER_SQL());
        db.execSQL(DBTable.CREATE_NOTE_SQL());
        db.execSQL(DBTable.CREATE_AUDIO_RECENT_TABLE_SQL());
        db.execSQL(DBTable.CREATE_AUDIO_DOWNLOAD_TABLE_SQL());
        db.execSQL(DBTable.CREATE_ALBUM_DOWNLOAD_TABLE_SQL());
        db.execSQL(DBTable.CREATE_MRITEM_TABLE_SQL());
        // The mritem index comes after the mritem table it depends on.
        db.execSQL(DBTable.CREATE_MRITEM_TABLE_INDEX_SQL());
        db.execSQL(DBTable.CREATE_MRSITEM_TABLE_SQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DBTable.DROP_BOOK_SHELF_TABLE_SQL());
        db.execSQL(DBTable.DROP_DOWNLOAD_ENTRY_TABLE_SQL());
        db.execSQL(DBTable.DROP_NOTE_CARRIER_SQL());
        db.execSQL(DBTable.DROP_NOTE_SQL());
        db.execSQL(DBTable.DROP_AUDIO_RENCENT_TABLE_SQL());
        db.execSQL(DBTable.DROP_AUDIO_DOWNLOAD_TABLE_SQL());
        db.execSQL(DBTable.DROP_ALBUM_DOWNLOAD_TABLE_SQL());
        db.execSQL(DBTable.DROP_MRITEM_TABLE_SQL());
        db.execSQL(DBTable.DROP_MRSITEM_TABLE_SQL());
        // Rebuilding through onCreate means an upgrade starts from empty tables, whatever
        // oldVersion was.
        onCreate(db);
    }
}
