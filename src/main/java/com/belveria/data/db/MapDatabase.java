package com.belveria.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belveria.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvelin.libs.app.App;
import com.fenvelin.maps.entities.MapsMaptypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * The map database: the map types known on the device (each kept as the server's JSON), and the
 * default map type that ships with the app (res/raw/default_maptype.json). A tile URL starting
 * with "/" is on the app's server, whose address is the system property "belveria.server".
 */
public class MapDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "maps";
    private static final int DATABASE_VERSION = 1;

    private final ObjectMapper mMapper = new ObjectMapper();

    public MapDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Maptypes (maptype_id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The map type of this id, or null when it is unknown. */
    public MapsMaptypes getMaptype(String maptypeId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM Maptypes WHERE maptype_id = ?", new String[]{maptypeId});
        try {
            if (cursor.moveToFirst()) return resolve(mMapper.readValue(cursor.getString(0), MapsMaptypes.class));
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable map type " + maptypeId, e);
        } finally {
            cursor.close();
        }
        MapsMaptypes fallback = getDefaultMaptype();
        return fallback.getMaptypeId().equals(maptypeId) ? fallback : null;
    }

    /**
     * Replaces the stored map types with these (the platform's list, with their subscription
     * state).
     */
    public void setMaptypes(Collection<MapsMaptypes> maptypes) throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("Maptypes", null, null);
            for (MapsMaptypes maptype : maptypes) {
                ContentValues values = new ContentValues();
                values.put("maptype_id", maptype.getMaptypeId());
                values.put("json", mMapper.writeValueAsString(maptype));
                db.insertWithOnConflict("Maptypes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The map type that ships with the app. */
    public MapsMaptypes getDefaultMaptype() {
        try (InputStream in = App.getGlobalResources().openRawResource(R.raw.default_maptype)) {
            return resolve(mMapper.readValue(in, MapsMaptypes.class));
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable default map type", e);
        }
    }

    private static MapsMaptypes resolve(MapsMaptypes maptype) {
        if (maptype.getUrl() != null && maptype.getUrl().startsWith("/")) {
            maptype.setUrl(System.getProperty("belveria.server", "") + maptype.getUrl());
        }
        return maptype;
    }
}
