package com.belveria.data.db;

import com.fenvelin.libs.app.App;

/**
 * The app's local databases.
 */
public class DatabaseHelper {

    private static DataDatabase sDataDatabase;

    public static synchronized DataDatabase getDataDatabase() {
        if (sDataDatabase == null) sDataDatabase = new DataDatabase(App.getApplication());
        return sDataDatabase;
    }
}
