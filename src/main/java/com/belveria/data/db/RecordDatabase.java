/*
 * Stores and reads one recording's data in SQLite. Static methods create, update and load rows of
 * the records table by id. An instance bound to one record id appends GPS points to record_points
 * and reads back that record's points and photos. createRecord inserts a row with the name and
 * state, then save writes the figures into that same row. Every query goes through db(), which
 * fetches the records database on each call.
 */
package com.belveria.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belveria.data.Record;
import com.fenvelin.libs.maps.LocationPath;
import com.fenvelin.libs.recorder.GPSLocation;
import com.fenvelin.libs.recorder.RecorderMedia;

import java.util.ArrayList;

/**
 * The points and photos of one record in the records database (DatabaseHelper.getRecordsDatabase),
 * and the records' own rows there.
 */
public class RecordDatabase {

    /**
     * Row id in the records table. It scopes every point insert and every point and photo query of
     * this instance; the static methods ignore it.
     */
    private final long mRecordId;

    public RecordDatabase(long recordId) {
        mRecordId = recordId;
    }

    static SQLiteDatabase db() {
        return DatabaseHelper.getRecordsDatabase();
    }

    /** A new record, ready to start. */
    public static Record createRecord(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("state", Record.STATE_READY);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. That value
        // becomes the record's id, and the save below updates the row with that id.
        Record r = new Record(db().insert("records", null, v), name);
        save(r);
        return r;
    }

    public static void save(Record r) {
        ContentValues v = new ContentValues();
        v.put("state", r.getState());
        v.put("start_time", r.getStartTime());
        v.put("duration", r.getDuration());
        v.put("distance", r.getDistance());
        v.put("ascent", r.getAscent());
        v.put("descent", r.getDescent());
        v.put("segment", r.getSegment());
        // Only the state and the figures are written, matched on the record's id; the name keeps
        // the value set at insert.
        db().update("records", v, "id = ?", new String[]{String.valueOf(r.getId())});
    }

    /** The stored record, or null. */
    public static Record loadRecord(long id) {
        Cursor c = db().rawQuery("SELECT name, state, start_time, duration, distance, ascent, descent, segment FROM records WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            // When no row has this id the method returns null, and the finally block still closes
            // the cursor.
            if (!c.moveToFirst()) return null;
            Record r = new Record(id, c.getString(0));
            // Column indexes follow the SELECT list (state, start_time, duration, distance,
            // ascent, descent, segment), which is the order restore takes them in.
            r.restore(c.getInt(1), c.getLong(2), c.getLong(3), c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getInt(7));
            return r;
        } finally {
            c.close();
        }
    }

    public void addLocation(GPSLocation l, int segment) {
        ContentValues v = new ContentValues();
        v.put("record_id", mRecordId);
        v.put("segment", segment);
        v.put("latitude", l.getLatitude());
        v.put("longitude", l.getLongitude());
        // The elevation is widened to double before it is stored, and it is read back below as the
        // altitude.
        v.put("elevation", (double) l.getElevation());
        v.put("time", l.getTime());
        v.put("speed", l.getSpeed());
        v.put("bearing", l.getBearing());
        v.put("accuracy", l.getAccuracyH());
        db().insert("record_points", null, v);
    }

    public LocationPath getLocationPath() {
        LocationPath path = new LocationPath();
        // ORDER BY id returns the points in insertion order. The segment column is not read, so
        // the points of all segments come back in one path.
        Cursor c = db().rawQuery("SELECT latitude, longitude, elevation, time, speed, bearing, accuracy FROM record_points WHERE record_id = ? ORDER BY id", new String[]{String.valueOf(mRecordId)});
        try {
            while (c.moveToNext()) {
                path.addLocation(new GPSLocation.Builder(c.getDouble(0), c.getDouble(1)).setAltitude(c.getDouble(2))
                        .setTime(c.getLong(3)).setSpeed(c.getDouble(4)).setBearing(c.getDouble(5)).setAccuracyH(c.getInt(6)).build());
            }
        } finally {
            c.close();
        }
        return path;
    }

    public ArrayList<RecorderMedia> getMedias() {
        ArrayList<RecorderMedia> medias = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT filename, latitude, longitude, time FROM record_medias WHERE record_id = ? ORDER BY id", new String[]{String.valueOf(mRecordId)});
        try {
            while (c.moveToNext()) {
                // A media row with a null latitude gets no location. Otherwise its latitude,
                // longitude and time build one, and the time is read only in that case.
                GPSLocation l = c.isNull(1) ? null : new GPSLocation.Builder(c.getDouble(1), c.getDouble(2)).setTime(c.getLong(3)).build();
                medias.add(new RecorderMedia(c.getString(0), l));
            }
        } finally {
            c.close();
        }
        return medias;
    }
}
