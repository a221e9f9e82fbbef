package com.belveria.location;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.TiledHgtReader;

import java.io.File;

/**
 * The elevation model (DTM) on the device: 3" .hgt tiles kept in the app's files under "dtm",
 * fetched on first use from the server's /dtm/ (system property "belveria.server", read when a
 * tile is fetched).
 */
public class DtmUtils {
    private static TiledHgtReader sReader;

    public static synchronized TiledHgtReader getHgtReader() {
        if (sReader == null) {
            sReader = new TiledHgtReader(new File(App.getApplication().getFilesDir(), "dtm"), null, 1201, 0, 9) {
                @Override protected String getBaseUrl() {
                    String server = System.getProperty("belveria.server");
                    return server == null ? null : server + "/dtm";
                }
            };
        }
        return sReader;
    }
}
