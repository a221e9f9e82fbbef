package com.belveria.data.db;

import com.fenvelin.libs.app.App;

/**
 * The app's local databases.
 */
public class DatabaseHelper {

    private static MapDatabase sMapDatabase;

    public static synchronized MapDatabase getMapDatabase() {
        if (sMapDatabase == null) sMapDatabase = new MapDatabase(App.getApplication());
        return sMapDatabase;
    }
}
