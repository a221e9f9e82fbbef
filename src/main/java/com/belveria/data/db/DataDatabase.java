package com.belveria.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belveria.data.entities.ObjectIndex;

import java.util.ArrayList;
import java.util.Date;

/**
 * The data database (res/raw/sql_install_belveria_data): the trails and places kept on the device
 * (table objects, one row per type and id, the platform's JSON in data) with their offline state
 * (ObjectIndex states).
 */
public class DataDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "belveria_data";
    private static final int DATABASE_VERSION = 1;

    public DataDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new DatabaseCreator(db).buildDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseCreator(db).upgradeDatabase(newVersion);
    }

    /**
     * @param type ObjectIndex.TYPE_TRAIL or TYPE_PLACE
     * @return the offline state of the object, STATE_NOT_STORED when the device doesn't have it
     */
    public synchronized int getObjectState(String type, int id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT state FROM objects WHERE type = ? AND id = ?",
                new String[]{type, String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getInt(0) : ObjectIndex.STATE_NOT_STORED;
        } finally {
            c.close();
        }
    }

    /** Sets the state of the object, adding a row without data when there is none. */
    public synchronized void setObjectState(String type, long id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        if (getWritableDatabase().update("objects", values, "type = ? AND id = ?", new String[]{type, String.valueOf(id)}) == 0) {
            values.put("type", type);
            values.put("id", id);
            getWritableDatabase().insert("objects", null, values);
        }
    }

    /**
     * Keeps the object: its listing columns and its JSON, in the given state.
     *
     * @param category the id of its main category, or null
     */
    public synchronized void storeObject(String type, long id, int state, String name, Double latitude, Double longitude,
                                         Date creationDate, Integer length, Integer duration, Integer difficulty,
                                         Float rating, Integer category, String data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("id", id);
        values.put("state", state);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("creation_date", creationDate == null ? null : creationDate.getTime());
        values.put("length", length);
        values.put("duration", duration);
        values.put("difficulty", difficulty);
        values.put("rating", rating);
        values.put("category", category);
        values.put("data", data);
        getWritableDatabase().insertWithOnConflict("objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** @return the JSON kept for the object, null when there is none */
    public synchronized String getObjectData(String type, long id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM objects WHERE type = ? AND id = ?",
                new String[]{type, String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** @return the ids of the objects of the type whose state lies in minState..maxState */
    public synchronized ArrayList<Long> getObjectIDs(String type, int minState, int maxState) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM objects WHERE type = ? AND state BETWEEN ? AND ? ORDER BY id",
                new String[]{type, String.valueOf(minState), String.valueOf(maxState)});
        try {
            while (c.moveToNext()) ids.add(c.getLong(0));
        } finally {
            c.close();
        }
        return ids;
    }

    /** The object gets the id the platform gave it. */
    public synchronized void changeObjectID(String type, long oldId, long newId) {
        ContentValues values = new ContentValues();
        values.put("id", newId);
        getWritableDatabase().update("objects", values, "type = ? AND id = ?", new String[]{type, String.valueOf(oldId)});
    }

    public synchronized void deleteObject(String type, long id) {
        getWritableDatabase().delete("objects", "type = ? AND id = ?", new String[]{type, String.valueOf(id)});
    }
}
