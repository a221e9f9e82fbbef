package com.belveria.data.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvelin.libs.app.App;

/**
 * The app's local SQLite databases, each created from its schema resource sql_install_[name] (and
 * upgraded by sql_upgrade_[name]_[version]) through DatabaseCreator.
 */
public class DatabaseHelper {

    public static final String DATA_DATABASE_NAME = "belveria_data";
    public static final int DATA_DATABASE_VERSION = 1;
    public static final String RECORDS_DATABASE_NAME = "belveria_records";
    public static final int RECORDS_DATABASE_VERSION = 1;

    private static DataDatabase sDataDatabase;
    private static MapDatabase sMapDatabase;
    private static OpenHelper sRecordsDatabase;
    private static Application sApplication;

    /** The databases are opened for the running application. */
    private static void checkApplication() {
        if (sApplication != App.getApplication()) {
            sApplication = App.getApplication();
            sDataDatabase = null;
            sMapDatabase = null;
            sRecordsDatabase = null;
        }
    }

    /**
     * @return the database of the objects stored for offline use and their states
     */
    public static synchronized DataDatabase getDataDatabase() {
        checkApplication();
        if (sDataDatabase == null) {
            sDataDatabase = new DataDatabase(new OpenHelper(App.getApplication(), DATA_DATABASE_NAME, DATA_DATABASE_VERSION));
        }
        return sDataDatabase;
    }

    /**
     * @return the database of the map types known on the device
     */
    public static synchronized MapDatabase getMapDatabase() {
        checkApplication();
        if (sMapDatabase == null) sMapDatabase = new MapDatabase(App.getApplication());
        return sMapDatabase;
    }

    /**
     * @return the database of the track records: the records, their points and their photos
     */
    public static synchronized SQLiteDatabase getRecordsDatabase() {
        checkApplication();
        if (sRecordsDatabase == null) {
            sRecordsDatabase = new OpenHelper(App.getApplication(), RECORDS_DATABASE_NAME, RECORDS_DATABASE_VERSION);
        }
        return sRecordsDatabase.getWritableDatabase();
    }

    /**
     * Opens a database file and builds or upgrades it from its schema resources.
     */
    static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            new DatabaseCreator(db).buildDatabase();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DatabaseCreator creator = new DatabaseCreator(db);
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                creator.upgradeDatabase(version);
            }
        }
    }
}
