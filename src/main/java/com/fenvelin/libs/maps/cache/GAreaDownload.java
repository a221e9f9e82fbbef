package com.fenvelin.libs.maps.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvelin.libs.maps.BBOX;

/**
 * A downloaded map area: a row of the tile cache's Downloads table. Its tiles are linked to it
 * in Maptiles_Downloads.
 */
public class GAreaDownload {

	private long mID = -1;
	private String mName;
	private BBOX mBBOX;
	private long mDate;
	private boolean mCompleted;
	private boolean mLocked;

	private GAreaDownload() {
	}

	public GAreaDownload(String name, BBOX bbox) {
		mName = name;
		mBBOX = bbox;
		mDate = System.currentTimeMillis();
	}

	public static GAreaDownload build(Cursor cursor) {
		GAreaDownload download = new GAreaDownload();
		download.feed(cursor);
		return download;
	}

	/** Reads the fields from the current row of a Downloads cursor. */
	public void feed(Cursor cursor) {
		mID = cursor.getLong(cursor.getColumnIndex("id"));
		mName = cursor.getString(cursor.getColumnIndex("name"));
		mBBOX = new BBOX(cursor.getDouble(cursor.getColumnIndex("x1")), cursor.getDouble(cursor.getColumnIndex("x2")),
				cursor.getDouble(cursor.getColumnIndex("y1")), cursor.getDouble(cursor.getColumnIndex("y2")));
		mDate = cursor.getLong(cursor.getColumnIndex("downloaddate"));
		mCompleted = cursor.getInt(cursor.getColumnIndex("completed")) != 0;
		mLocked = cursor.getInt(cursor.getColumnIndex("locked")) != 0;
	}

	private ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("name", mName);
		values.put("x1", mBBOX.xmin);
		values.put("y1", mBBOX.ymin);
		values.put("x2", mBBOX.xmax);
		values.put("y2", mBBOX.ymax);
		values.put("downloaddate", mDate);
		values.put("completed", mCompleted ? 1 : 0);
		values.put("locked", mLocked ? 1 : 0);
		return values;
	}

	/** Inserts the row; the id is the new row's. */
	public void persist(SQLiteDatabase db) {
		mID = db.insertOrThrow("Downloads", null, toValues());
	}

	public void update(SQLiteDatabase db) {
		db.update("Downloads", toValues(), "id = ?", new String[]{String.valueOf(mID)});
	}

	public long getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public BBOX getBBOX() {
		return mBBOX;
	}

	/** Completed: every tile of the area was stored (or the source has none). */
	public boolean isCompleted() {
		return mCompleted;
	}

	public void setCompleted(boolean completed) {
		mCompleted = completed;
	}
}
