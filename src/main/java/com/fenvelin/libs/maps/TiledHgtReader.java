package com.fenvelin.libs.maps;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Reads elevation tiles in the SRTM .hgt format: one file per integer degree, named after its
 * south-west corner (N45E006.hgt), samples x samples big-endian shorts in metres, rows from north
 * to south. Each degree is handed out in 2^divLog2 x 2^divLog2 subtiles, short[rows][columns] with
 * row 0 at the SOUTH edge and column 0 at the west edge; neighbouring subtiles share their edge
 * row and column. The files are read from a directory; one missing there is first fetched from
 * getBaseUrl() (when not null). Reading runs in the background and the read degrees are kept in a
 * small LRU cache.
 */
public class TiledHgtReader {
    private final File mDirectory;
    private final String mBaseUrl;
    private final int mSamples;
    private final int mDivLog2;
    private final Map<String, Future<short[][]>> mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "hgt-reader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * @param samples samples per side of a file (1201 for 3 arc-seconds)
     * @param maxCachedDegrees how many read degrees stay in memory
     */
    public TiledHgtReader(File directory, String baseUrl, int samples, int divLog2, final int maxCachedDegrees) {
        mDirectory = directory;
        mBaseUrl = baseUrl;
        mSamples = samples;
        mDivLog2 = divLog2;
        mCache = new LinkedHashMap<String, Future<short[][]>>(16, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<String, Future<short[][]>> eldest) {
                return size() > maxCachedDegrees;
            }
        };
    }

    public int getDivLog2() {
        return mDivLog2;
    }

    /** Side length of a subtile, its shared edges included. */
    public int getHgtTiledSamples() {
        return ((mSamples - 1) >> mDivLog2) + 1;
    }

    /**
     * The subtile (v row band from the south, u column band from the west) of the degree whose
     * south-west corner is (lat, lon). The Future yields null where no file exists.
     */
    public Future<short[][]> getFuture(int lat, int lon, final int v, final int u) {
        final Future<short[][]> degree = getDegree(fileName(lat, lon));
        if (mDivLog2 == 0) return degree;
        return new FutureTask<short[][]>(new Callable<short[][]>() {
            @Override public short[][] call() throws Exception {
                short[][] rows = degree.get();
                return rows == null ? null : subtile(rows, v, u);
            }
        }) {
            // cut on the first get, in the caller's thread
            @Override public short[][] get() throws InterruptedException, ExecutionException {
                run();
                return super.get();
            }
        };
    }

    /** Where missing files are fetched from: baseUrl/N45E006.hgt. */
    protected String getBaseUrl() {
        return mBaseUrl;
    }

    public void clearCache() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    static String fileName(int lat, int lon) {
        return String.format(Locale.US, "%s%02d%s%03d.hgt", lat < 0 ? "S" : "N", Math.abs(lat), lon < 0 ? "W" : "E", Math.abs(lon));
    }

    private Future<short[][]> getDegree(final String name) {
        synchronized (mCache) {
            Future<short[][]> future = mCache.get(name);
            if (future == null) {
                future = mExecutor.submit(new Callable<short[][]>() {
                    @Override public short[][] call() throws IOException {
                        File file = new File(mDirectory, name);
                        if (!file.exists() && (getBaseUrl() == null || !download(name, file))) return null;
                        return read(file);
                    }
                });
                mCache.put(name, future);
            }
            return future;
        }
    }

    /** Fetches baseUrl/name into file; false when the server has no such file. */
    private boolean download(String name, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "/" + name).openConnection();
        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) return false;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode() + " for " + name);
            mDirectory.mkdirs();
            File part = new File(mDirectory, name + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return part.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }

    /** The file's samples, rows turned to run from south to north. */
    private short[][] read(File file) throws IOException {
        if (file.length() != 2L * mSamples * mSamples) throw new IOException(file + " is not " + mSamples + "x" + mSamples);
        short[][] rows = new short[mSamples][mSamples];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 65536))) {
            for (int row = mSamples - 1; row >= 0; row--) {
                for (int col = 0; col < mSamples; col++) rows[row][col] = in.readShort();
            }
        }
        return rows;
    }

    private short[][] subtile(short[][] rows, int v, int u) {
        int size = getHgtTiledSamples();
        short[][] result = new short[size][size];
        for (int row = 0; row < size; row++) {
            System.arraycopy(rows[v * (size - 1) + row], u * (size - 1), result[row], 0, size);
        }
        return result;
    }
}
