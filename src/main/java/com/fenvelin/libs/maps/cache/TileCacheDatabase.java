/*
 * Keeps an SQLite index of map tile files cached on disk in numbered z/y/x subdirectories under
 * the cache directory, plus named area downloads and the tiles linked to them. A singleton helper
 * creates the schema; on construction it picks the current storage directory and may trim the
 * cache. Static fields hold that directory and its tile count, and every instance shares them.
 * Callers ask getMapTileDirectory where to write a tile, then insertMapTile records the tile
 * there; each directory takes up to 500 tiles plus one placeholder row whose filename starts with
 * EMPTY. Every 100th non-kept insert runs a cleaning pass that removes the oldest tiles beyond the
 * configured maximum, and static helpers can rebuild the index by scanning the directories.
 */
package com.fenvelin.libs.maps.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.libs.MapCacheOptions;
import com.fenvelin.libs.util.android.GLog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public final class TileCacheDatabase extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "maptilecache.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Cap on real tiles per directory. The placeholder row is not counted here, but it is counted
     * by the HAVING test in initCurrentStorageDir, which therefore compares COUNT against 501.
     */
    private static final int MAX_FILES_PER_DIRECTORY = 500;
    /**
     * Number of non-kept inserts between two cleaning passes.
     */
    private static final int MAX_ADDED_MAPTILES_BEFORE_CLEANING = 100;


    private static TileCacheDatabase __INSTANCE;
    /**
     * Creates the single helper on first use; synchronized so that concurrent first calls build
     * only one.
     */
    public static synchronized TileCacheDatabase instance() {
        if (__INSTANCE == null) {
            __INSTANCE = new TileCacheDatabase();
        }
        return __INSTANCE;
    }

    protected TileCacheDatabase() {
        // Because finalizeInit opens the writable database, the first instance() call runs schema
        // creation, directory selection and possibly a cleaning pass on the calling thread.
        super(App.getApplication(), DATABASE_NAME, null, DATABASE_VERSION);
        finalizeInit();
    }

    public static void reset() {
        // Replaces the singleton with a fresh helper, which reruns directory selection and
        // cleaning. The static directory fields are overwritten by that run, not cleared
        // beforehand.
        __INSTANCE = new TileCacheDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            GLog.i("MapTileCacheDatabase", "Creating database and index for the first time");

            // Maptiles stores one row per tile file, with its directory coordinates, its date and
            // a keep flag.
            db.execSQL("CREATE TABLE Maptiles (filename TEXT, filedate DATETIME, alwayskeep INTEGER, xdir INTEGER, ydir INTEGER, zdir INTEGER)");
            db.execSQL("CREATE TABLE Maptiles_Downloads (filename TEXT, download_id INTEGER)");
            db.execSQL("CREATE TABLE Downloads (id INTEGER PRIMARY KEY, name TEXT UNIQUE, x1 REAL, y1 REAL, x2 REAL, y2 REAL, downloaddate DATETIME, completed INTEGER, locked INTEGER)");
            // Indices
            db.execSQL("CREATE UNIQUE INDEX IndexFilename ON Maptiles (filename);");

            GLog.i("MapTileCacheDatabase", "disable synchronous mode");
            // Turning synchronous writes off speeds up writes, at the cost of durability if the
            // device stops mid-write.
            db.execSQL("PRAGMA SYNCHRONOUS=OFF;");
        } catch (Exception e) {
            // A failure is only logged, so any tables created before the failing statement remain.
            GLog.w("MapTileCacheDatabase", "failed onCreate()");
        }
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration steps: with DATABASE_VERSION at 1 this only logs.
        GLog.i("filesdbmanager", "Upgrading database from version " + oldVersion + " to " + newVersion);
    }

    /**
     * Number of real tiles in the current directory, not counting its placeholder; -1 until
     * initCurrentStorageDir sets it.
     */
    private static int currentcount = -1;
    /**
     * Coordinates of the directory that new tiles go into.
     */
    private static int currentxdir = -1;
    private static int currentydir = -1;
    private static int currentzdir = -1;

    /**
     * Non-kept inserts since the last cleaning pass. It lives only in memory, so it starts at zero
     * in each process.
     */
    private static int addedmaptiles;


    private void finalizeInit() {
        initCurrentStorageDir();

        // Integer.MAX_VALUE means no limit, so the trimming pass is skipped.
        if (MapCacheOptions.getInstance().getMaximumMapTiles() != Integer.MAX_VALUE) {
            processMaptilesCleaning();
        }
    }


    public synchronized static int getCurrentxdir() {
        return currentxdir;
    }
    public synchronized static int getCurrentydir() {
        return currentydir;
    }
    public synchronized static int getCurrentzdir() {
        return currentzdir;
    }


    /**
     * Returns true when the cache directory exists but its database file is missing, cannot be
     * opened, or lacks the tables. In the last two cases the file is deleted so that rebuildCache
     * can start clean.
     */
    public synchronized static boolean isCacheRebuildNeeded() {
        File cachedir = obtainCacheDirectory();
        if (cachedir.exists()) {
            File databaseFile = obtainCacheDatabaseFile();
            if (!databaseFile.exists()) {
                return true;
            }
            SQLiteDatabase db;
            try {
                db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            } catch (Exception e) {
                databaseFile.delete();
                return true;
            }
            try {
                // Creating the tables doubles as a probe: success means the file lacked them, so
                // it is closed, deleted and reported as needing a rebuild. An exception means the
                // tables already exist.
                db.execSQL("CREATE TABLE Maptiles (filename TEXT, filedate DATETIME, alwayskeep INTEGER, xdir INTEGER, ydir INTEGER, zdir INTEGER)");
                db.execSQL("CREATE TABLE Maptiles_Downloads (filename TEXT, download_id INTEGER)");
                db.execSQL("CREATE TABLE Downloads (id INTEGER PRIMARY KEY, name TEXT UNIQUE, x1 NUMERIC, y1 NUMERIC, x2 NUMERIC, y2 NUMERIC, downloaddate DATETIME, completed INTEGER, locked INTEGER)");
                db.close();
                databaseFile.delete();
                return true;
            } catch (Exception e) {
                GLog.v("filesdbmanager", "tables already created");
                db.close();
                return false;
            }
        } else {
            // Without a cache directory there is nothing on disk to index.
            return false;
        }
    }


    /**
     * Recreates the index from the files on disk. The tables must not exist yet, because plain
     * CREATE TABLE throws otherwise; isCacheRebuildNeeded leaves the file in that state by
     * deleting it.
     */
    public synchronized static void rebuildCache() {


        File databaseFile = obtainCacheDatabaseFile();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

        db.execSQL("CREATE TABLE Maptiles (filename TEXT, filedate DATETIME, alwayskeep INTEGER, xdir INTEGER, ydir INTEGER, zdir INTEGER)");
        db.execSQL("CREATE TABLE Maptiles_Downloads (filename TEXT, download_id INTEGER)");
        db.execSQL("CREATE TABLE Downloads (id INTEGER PRIMARY KEY, name TEXT UNIQUE, x1 NUMERIC, y1 NUMERIC, x2 NUMERIC, y2 NUMERIC, downloaddate DATETIME, completed INTEGER, locked INTEGER)");


        Calendar now = Calendar.getInstance();
        int year=now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. With the 00 format the date is written
        // year-MM-dd, so month 3 and day 7 give -03-07, and dates compare correctly as text.
        int month=now.get(Calendar.MONTH)+1;
        int day=now.get(Calendar.DAY_OF_MONTH);
        DecimalFormat df = new DecimalFormat("00");

        File mapcacheDir = obtainCacheDirectory();
        File[] zdirs = mapcacheDir.listFiles();
        // Walks z, then y, then x directories. Their numeric names are stored in INTEGER columns,
        // and SQLite affinity turns them into integers.
        for (File zdir : zdirs) {
            // the database file lies in the cache folder too
            if (!zdir.isDirectory()) continue;
            String sz = zdir.getName();
            File[] ydirs = zdir.listFiles();
            for (File ydir : ydirs) {
                String sy = ydir.getName();
                File[] xdirs = ydir.listFiles();
                for (File xdir : xdirs) {
                    String sx = xdir.getName();

                    ContentValues values = new ContentValues();
                    // Placeholder row for the directory. The keep flag of 1 and the far-future
                    // date keep it out of cleaning, deleteAllMaptiles and age-based deletion.
                    values.put("filename", "EMPTY"+sz+"/"+sy+"/"+sx);
                    values.put("filedate", "2099-01-01");
                    values.put("alwayskeep", 1);
                    values.put("xdir", sx);
                    values.put("ydir", sy);
                    values.put("zdir", sz);

                    db.insertOrThrow("Maptiles", "", values);

                    File[] fichiers = xdir.listFiles();
                    for (File fichier : fichiers) {
                        String filename = fichier.getName();


                        ContentValues values2 = new ContentValues();
                        values2.put("filename", filename);
                        // Every rebuilt tile is dated today, so age-based deletion counts from the
                        // rebuild.
                        values2.put("filedate", year + "-" + df.format(month) + "-" + df.format(day) + "");
                        values2.put("alwayskeep", 0);
                        values2.put("xdir", sx);
                        values2.put("ydir", sy);
                        values2.put("zdir", sz);

                        db.insertOrThrow("Maptiles", "", values2);
                    }
                }
            }
        }
        db.close();
    }




    /**
     * Picks the directory for new tiles and sets currentcount. It reuses a directory with room if
     * one exists; otherwise it creates the next one on disk and gives it a placeholder row.
     */
    private synchronized void initCurrentStorageDir() {
        // Rechercher un repertoire contenant moins de  fichiers que le max
        Cursor c = getWritableDatabase().rawQuery("SELECT xdir, ydir, zdir, COUNT(filename) FROM Maptiles GROUP BY xdir, ydir, zdir HAVING COUNT (filename)<" + (MAX_FILES_PER_DIRECTORY+1) +";", null);
        if (c.getCount() > 0) {
            c.moveToNext();
            currentxdir = c.getInt(0);
            currentydir = c.getInt(1);
            currentzdir = c.getInt(2);
            // Subtracting one drops the placeholder, so 121 rows give a currentcount of 120.
            currentcount = c.getInt(3) - 1;
            c.close();
        } else {
            c.close();
            // Aucun repertoire non plein. Il faut donc au mieux un repertoire apres le dernier, au pire enregistrer le premier.

            if (getAllMaptilesCount() == 0) {
                // Recommencer au debut
                currentxdir = 0;
                currentydir = 0;
                currentzdir = 0;
            } else {


                // The next directory follows the highest one in use: the highest z, then the
                // highest y within that z, then the highest x within both.
                c = getWritableDatabase().rawQuery("SELECT MAX (zdir) FROM Maptiles;", null);
                c.moveToNext();
                int maxzdir = c.getInt(0);
                c.close();

                c = getWritableDatabase().rawQuery("SELECT MAX (ydir) FROM Maptiles WHERE zdir=" + maxzdir + ";", null);
                c.moveToNext();
                int maxydir = c.getInt(0);
                c.close();

                c = getWritableDatabase().rawQuery("SELECT MAX (xdir) FROM Maptiles WHERE zdir=" + maxzdir + " AND ydir=" + maxydir + ";", null);
                c.moveToNext();
                int maxxdir = c.getInt(0);
                c.close();

                // x and y each run from 0 to 50 before rolling over. For example, z=0,y=3,x=50
                // gives z=0,y=4,x=0, and z=0,y=50,x=50 gives z=1,y=0,x=0.
                if (maxxdir < 50) {
                    currentxdir = maxxdir + 1;
                    currentydir = maxydir;
                    currentzdir = maxzdir;
                } else if (maxydir < 50) {
                    currentxdir = 0;
                    currentydir = maxydir + 1;
                    currentzdir = maxzdir;
                } else {
                    currentxdir = 0;
                    currentydir = 0;
                    currentzdir = maxzdir + 1;
                }
            }

            // mkdirs creates any missing parent directories. The placeholder inserted below lets
            // the grouping query find this directory next time, even while it holds no tiles.
            currentcount = 0;
            File mapcachedir = new File(obtainCacheDirectory().getAbsolutePath() + File.separator + currentzdir + File.separator + currentydir + File.separator + currentxdir);
            mapcachedir.mkdirs();

            ContentValues values = new ContentValues();
            values.put("filename", "EMPTY"+currentzdir+"/"+currentydir+"/"+currentxdir);
            values.put("filedate", "2099-01-01");
            values.put("alwayskeep", 1);
            values.put("xdir", currentxdir);
            values.put("ydir", currentydir);
            values.put("zdir", currentzdir);

            getWritableDatabase().insertOrThrow("Maptiles", "", values);
        }
    }



    /**
     * Returns the relative z/y/x path for the next tile and moves to a fresh directory once the
     * current one holds 500. force skips that move and returns the current directory even when it
     * is full.
     */
    public synchronized String getMapTileDirectory(boolean force) {
        if (!force && currentcount >= MAX_FILES_PER_DIRECTORY) {
            initCurrentStorageDir();
        }

        return currentzdir + File.separator + currentydir + File.separator + currentxdir;
    }





    public synchronized void insertMapTile(String filename, boolean forceReplace, boolean alwayskeep) {

        Calendar now = Calendar.getInstance();
        int year=now.get(Calendar.YEAR);
        int month=now.get(Calendar.MONTH)+1;
        int day=now.get(Calendar.DAY_OF_MONTH);


        // Removes any existing row and its file first, so the unique filename index does not make
        // the insert throw.
        if (forceReplace) {
            deleteTile(filename, true);
        }

        // This is the same check getMapTileDirectory(false) makes. As long as no other insert runs
        // in between, the row records the directory that call returned.
        if (currentcount >= MAX_FILES_PER_DIRECTORY) {
            initCurrentStorageDir();
        }


        // The count is raised before the insert, so it stays raised even if insertOrThrow throws.
        currentcount ++;

        DecimalFormat df = new DecimalFormat("00");

        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("filedate", year + "-" + df.format(month) + "-" + df.format(day) + "");
        values.put("alwayskeep", alwayskeep ? 1 : 0);
        values.put("xdir", currentxdir);
        values.put("ydir", currentydir);
        values.put("zdir", currentzdir);

        getWritableDatabase().insertOrThrow("Maptiles", "", values);

        // Only non-kept tiles advance the counter. It goes from 0 to 99, and the 100th such insert
        // runs cleaning and resets it.
        if (alwayskeep == false) {
            if (addedmaptiles >= MAX_ADDED_MAPTILES_BEFORE_CLEANING - 1) {
                processMaptilesCleaning();
                addedmaptiles = 0;
            } else {
                addedmaptiles ++;
            }
        }

    }

    public synchronized int getDownloadedMaptilesCount() {
        // Placeholders and kept tiles are excluded, so only tiles subject to cleaning are counted.
        Cursor cursor = getWritableDatabase().rawQuery("select COUNT (filename) from Maptiles WHERE alwayskeep=0 AND filename NOT LIKE 'EMPTY%';", null);
        cursor.moveToNext();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public synchronized int getMaximumMaptiles() {
        return MapCacheOptions.getInstance().getMaximumMapTiles();
    }

    public synchronized int getRemainingMaptiles() {
        // Negative when the count has passed the maximum and the next cleaning pass has not yet
        // run.
        return  getMaximumMaptiles() - getDownloadedMaptilesCount();
    }

    /**
     * Deletes the oldest non-kept tiles, files and rows, until at most the maximum remain.
     */
    private synchronized void processMaptilesCleaning() {
        // Trouver le nombre de fichiers
        int nombreFichiers = getDownloadedMaptilesCount();
        int max = getMaximumMaptiles();
        if (nombreFichiers > max) {
            // For example, 1230 tiles with a maximum of 1000 give 230, and the 230 rows with the
            // lowest oid, the earliest inserted, are removed.
            int togo = nombreFichiers - max;
            Cursor cursor = getWritableDatabase().rawQuery("select filename, xdir, ydir, zdir from Maptiles where alwayskeep=0 AND filename NOT LIKE 'EMPTY%' order by oid limit " + togo + ";", null);
            while (cursor.moveToNext()) {
                String filename = cursor.getString(0);
                int xdir = cursor.getInt(1);
                int ydir = cursor.getInt(2);
                int zdir = cursor.getInt(3);
                File file = new File(obtainCacheDirectory().getAbsolutePath() + File.separator + zdir + File.separator + ydir + File.separator + xdir + File.separator + filename);
                // A file that fails to delete does not stop its row from being removed below.
                if (!file.delete()) {
                    file.exists();
                }
            }
            cursor.close();
            // Rows are removed with the same ordered subquery rather than by the names read above.
            getWritableDatabase().execSQL("DELETE FROM Maptiles WHERE filename IN (select filename from Maptiles where alwayskeep=0 AND filename NOT LIKE 'EMPTY%' order by oid limit " + togo + ");");
        }
    }




    /**
     * Returns the tile's relative z/y/x path, or null when no row has that filename.
     */
    public synchronized String getDirectoryForFile(String filename) {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT xdir, ydir, zdir from Maptiles where filename = ?;", new String[]{String.valueOf(filename)});
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToNext();
        int xdir = cursor.getInt(0);
        int ydir = cursor.getInt(1);
        int zdir = cursor.getInt(2);
        cursor.close();

        return zdir + File.separator + ydir + File.separator + xdir;
    }

    /**
     * When a row exists, deletes it and inserts it again with today's date, keeping its directory
     * and keep flag. The new rowid puts it last in cleaning order. Returns true whenever a row
     * exists and false otherwise.
     */
    public synchronized boolean restoreDatabaseEntryIfFileExists(String filename) {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT xdir, ydir, zdir, alwayskeep from Maptiles where filename = ?;", new String[]{String.valueOf(filename)});
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }

        cursor.moveToNext();
        int xdir = cursor.getInt(0);
        int ydir = cursor.getInt(1);
        int zdir = cursor.getInt(2);
        int alwayskeep = cursor.getInt(3);
        cursor.close();



        getWritableDatabase().execSQL("DELETE FROM Maptiles WHERE filename = ?;", new Object[]{String.valueOf(filename)});

        Calendar now = Calendar.getInstance();
        int year=now.get(Calendar.YEAR);
        int month=now.get(Calendar.MONTH)+1;
        int day=now.get(Calendar.DAY_OF_MONTH);
        DecimalFormat df = new DecimalFormat("00");

        // Directory numbers, date and flag are built into the SQL text, while the filename is
        // bound as a parameter.
        getWritableDatabase().execSQL("INSERT INTO Maptiles (filename, xdir, ydir, zdir, filedate, alwayskeep) VALUES (?,"+xdir+","+ydir+","+zdir+",'"+year + "-" + df.format(month) + "-" + df.format(day)+"',"+alwayskeep+");", new Object[]{String.valueOf(filename)});

        return true;
    }

    /**
     * Counts every real tile, kept or not; only placeholders are excluded.
     */
    public synchronized int getAllMaptilesCount() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT COUNT(filename) from Maptiles WHERE filename NOT LIKE 'EMPTY%';", null);

        cursor.moveToNext();
        int count = cursor.getInt(0);

        cursor.close();

        return count;
    }


    /**
     * With deleteFile false this returns at once and removes nothing. Otherwise it builds the full
     * path from the row's directory and delegates; when no row matches, nothing happens.
     */
    public synchronized void deleteTile(String filename, boolean deleteFile) {
        if (!deleteFile) return;

        Cursor cursor = getWritableDatabase().rawQuery("SELECT xdir, ydir, zdir from Maptiles WHERE filename = ?;", new String[]{String.valueOf(filename)});
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            int xdir = cursor.getInt(0);
            int ydir = cursor.getInt(1);
            int zdir = cursor.getInt(2);


            deleteTile(filename, obtainCacheDirectory().getAbsolutePath() + File.separator + zdir + File.separator + ydir + File.separator + xdir + File.separator + filename, deleteFile);
        }

        cursor.close();
    }

    /**
     * Deletes the file only when deleteFile is set, but always deletes the row; the result of
     * File.delete is ignored.
     */
    public synchronized void deleteTile(String filename, String fullPath, boolean deleteFile) {

		if (deleteFile) {
            GLog.i("mapCleanup", "deleting file " + filename);
			new File(fullPath).delete();
		}

		GLog.i("mapCleanup", "deleting DB entry for " + filename);
		getWritableDatabase().execSQL("DELETE FROM Maptiles WHERE filename = ?;", new Object[]{String.valueOf(filename)});
    }

    /**
     * Cutoff is today minus days. With 30, rows dated strictly before the day 30 days ago go, kept
     * tiles included, while placeholders stay because of their far-future date. With
     * andRemoveFiles false only the rows are removed.
     */
    public void deleteMaptilesOlderThan(int days, boolean andRemoveFiles) {
        GLog.v("filesdbmanager", "deleting files older than " + days + " days");
        int year,month,day;
        Calendar goodDay=Calendar.getInstance();
        goodDay.add(Calendar.DATE, -days);

        year=goodDay.get(Calendar.YEAR);
        month=goodDay.get(Calendar.MONTH)+1;
        day=goodDay.get(Calendar.DAY_OF_MONTH);
        DecimalFormat df = new DecimalFormat("00");

        if (andRemoveFiles) {
            Cursor cursor = getWritableDatabase().rawQuery("SELECT filename, xdir, ydir, zdir from Maptiles where filedate < '" + year + "-"+df.format(month)+"-" + df.format(day) + "';", null);
            GLog.v("filesdbmanager", cursor.getCount() + " files found");

            while (cursor.moveToNext()) {
                String filename = cursor.getString(0);
                int xdir = cursor.getInt(1);
                int ydir = cursor.getInt(2);
                int zdir = cursor.getInt(3);

                File file = new File(obtainCacheDirectory().getAbsolutePath() + File.separator + zdir + File.separator + ydir + File.separator + xdir + File.separator + filename);
                file.delete();

            }

            cursor.close();
        }

        // Puis supprimer les entrées dans la DB
        getWritableDatabase().execSQL("delete from Maptiles where filedate < '" + year + "-"+df.format(month)+"-" + df.format(day) + "';");
    }

    /**
     * Deletes the file and row of every non-kept real tile; kept tiles and placeholders remain.
     */
    public synchronized void deleteAllMaptiles(boolean andRemoveFiles) {
        GLog.v("filesdbmanager", "deleting all files");

        Cursor cursor = getWritableDatabase().rawQuery("SELECT filename, xdir, ydir, zdir from Maptiles where alwayskeep=0 AND fileName NOT LIKE 'EMPTY%';", null);
        GLog.v("filesdbmanager", cursor.getCount() + " files found");

        while (cursor.moveToNext()) {
            String filename = cursor.getString(0);
            int xdir = cursor.getInt(1);
            int ydir = cursor.getInt(2);
            int zdir = cursor.getInt(3);

            File file = new File(obtainCacheDirectory().getAbsolutePath() + File.separator + zdir + File.separator + ydir + File.separator + xdir + File.separator + filename);
            file.delete();

        }

        cursor.close();

        // Puis supprimer les entrées dans la DB
        getWritableDatabase().execSQL("delete from Maptiles where alwayskeep=0 AND fileName NOT LIKE 'EMPTY%';");
    }


    public synchronized void closeDB() {
        if (getWritableDatabase() != null) {
            // ROLLBACK aborts any open transaction first; the exception raised when none is open
            // is ignored.
            try { getWritableDatabase().execSQL("ROLLBACK;"); } catch (Exception e) {}
            getWritableDatabase().close();
        }
    }


    public static File obtainCacheDirectory() {
        // The path comes from MapCacheOptions on each call.
        return new File(MapCacheOptions.getInstance().getCacheStoragePath());
    }

    public static File obtainCacheDatabaseFile() {
        return new File(MapCacheOptions.getInstance().getCacheStoragePath() + File.separator + MapCacheOptions.getInstance().getCacheDatabaseName());
    }


    /**
     * Persists the download only when no Downloads row matches its name. LIKE without wildcards
     * matches ASCII names case-insensitively, and a % or _ in a name acts as a wildcard.
     */
    public void insertAreaDownload(GAreaDownload download) {
        boolean exists = false;

        Cursor c = getWritableDatabase().query("Downloads", null, "name LIKE ?", new String[]{download.getName()}, null, null, null);
        exists = c.getCount() != 0;

        if (!exists) {
            download.persist(getWritableDatabase());
        }

        c.close();
    }
    /**
     * Sets the date as epoch milliseconds and updates the row, only when a row with the name
     * exists.
     */
    public void updateAreaDownloadDate(GAreaDownload download, Date date) {
        boolean exists = false;

        Cursor c = getWritableDatabase().query("Downloads", null, "name LIKE ?", new String[]{download.getName()}, null, null, null);
        exists = c.getCount() != 0;

        if (exists) {
            download.setDate(date.getTime());
            download.update(getWritableDatabase());
        }

        c.close();
    }
    /**
     * Links a tile filename to a stored download, skipping unknown downloads and links that
     * already exist.
     */
    public void insertTileForAreaDownload(GAreaDownload download, String filename) {
        // On commence par récupérer le bon téléchargement
        boolean exists = false;
        Cursor c = getWritableDatabase().query("Downloads", null, "name LIKE ?", new String[]{download.getName()}, null, null, null);
        exists = c.getCount() != 0;

        if (!exists) {
            c.close();
            return;
        }

        c.moveToFirst();
        // The matched row is fed into download before its getID is used for the link.
        download.feed(c);
        c.close();


        // Skips the insert when this filename is already linked to this download id.
        c = getWritableDatabase().query("Maptiles_Downloads", null, "filename LIKE ? AND download_id = " + download.getID(), new String[] {filename}, null, null, null);
        exists = c.getCount() != 0;
        if (exists) {
            c.close();
            return;
        }

        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("download_id", download.getID());

        getWritableDatabase().insert("Maptiles_Downloads", "", values);
        c.close();
    }

    public void deleteAreaDownload(GAreaDownload download) {
        // Removes only the Downloads row with this id; Maptiles_Downloads links are left as they
        // are.
        getWritableDatabase().delete("Downloads", "id = "+download.getID(), null);
    }


    /**
     * Builds a download from the first row whose name matches, or returns null when none does.
     */
    public GAreaDownload getAreaDownload(String name) {
        // On commence par récupérer le bon téléchargement
        Cursor c = getWritableDatabase().query("Downloads", null, "name LIKE ?", new String[]{name}, null, null, null);
        boolean exists = c.getCount() != 0;
        if (!exists) {
            c.close();
            return null;
        }

        c.moveToFirst();
        GAreaDownload out = GAreaDownload.build(c);
        c.close();
        return out;
    }



    /**
     * Gives the same result as getDirectoryForFile, but reads the columns by name.
     */
    public String getMapTileDirectoryFromDB(String filename) {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT * FROM Maptiles WHERE filename = ?;", new String[]{String.valueOf(filename)});
        boolean exists = cursor.getCount() != 0;
        if (!exists) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();


        int colYIndex = cursor.getColumnIndex("ydir");
        int colXIndex = cursor.getColumnIndex("xdir");
        int colZIndex = cursor.getColumnIndex("zdir");


        int xdir = cursor.getInt(colXIndex);
        int ydir = cursor.getInt(colYIndex);
        int zdir = cursor.getInt(colZIndex);

        cursor.close();

        return zdir + File.separator + ydir + File.separator + xdir;
    }


    public void clear() {
        // Empties all three tables in one transaction. Files on disk and the static directory
        // fields are left as they are.
        getWritableDatabase().beginTransaction();
        getWritableDatabase().delete("Maptiles", null, null);
        getWritableDatabase().delete("Downloads", null, null);
        getWritableDatabase().delete("Maptiles_Downloads", null, null);
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
    }


}
