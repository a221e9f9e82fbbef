/*
 * Reads and writes raw byte files under cacheDirectory subfolders of the tile cache directory
 * given by TileCacheDatabase. Every failure is reported as null or false instead of an exception.
 */
package com.fenvelin.libs.maps.libs;

import android.os.Environment;

import com.fenvelin.libs.maps.cache.TileCacheDatabase;
import com.fenvelin.libs.util.android.GLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheFilesUtils {

    public static byte[] open(String filename, String cacheDirectory) {
        try {
            Environment.getExternalStorageDirectory();
            // The path is the cache root, then the subfolder, then the file name, joined with the
            // platform separator.
            File file = new File(TileCacheDatabase.obtainCacheDirectory().getAbsolutePath() + File.separator + cacheDirectory + File.separator + filename);

            //read it
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length and filled by one read call. Any exception,
            // such as a missing file, gives null.
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            fis.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false for null bytes or for a file that already exists, so existing files are never
     * overwritten.
     */
    public static boolean save(String cacheDirectory, String fileName, byte[] bytes) {
        if (bytes == null) return false;
        Environment.getExternalStorageDirectory();
        File file = new File(TileCacheDatabase.obtainCacheDirectory().getAbsolutePath() + File.separator + cacheDirectory + File.separator + fileName);

        if (file.exists()) return false;

        FileOutputStream out;
        try {
            GLog.i("CacheFileUtils", "save() - Creating file (" + bytes.length + ") for " + fileName);
            // The subfolder has to exist already; otherwise opening the stream throws, which is
            // logged, and false is returned.
            out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            GLog.i("CacheFileUtils", "save() - Check after creation is file exists for " + fileName);
            if (file.exists()) {
                GLog.i("CacheFileUtils", "save() - Checked file exists: true for " + fileName);
                return true;
            } else {
                GLog.i("CacheFileUtils", "save() - Checked file exists: false for " + fileName);
                return false;
            }
        } catch (Exception e) {
            GLog.e("CacheFileUtils", "tile creation throw an exception", e);
            e.printStackTrace();
            return false;
        }
    }
}
