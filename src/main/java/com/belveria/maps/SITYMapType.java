/*
 * Serves SITY tiles from a URL template, inserting the current auth token into each tile URL. Tile
 * fetches pass along the app's internet state, and the size estimate is scaled when HD is on.
 */
package com.belveria.maps;

import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;
import com.belveria.connectivity.AppConnectivity;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.util.StringUtils;

/**
 * TMS map type for the SITY platform, loading tiles
 * according to the app connectivity.
 */
public class SITYMapType extends TMSDownloadableMapType {

    private boolean mHD;

    public SITYMapType(String url, String name) {
        super(url, name);
    }

    @Override
    public String getMapTileURL(int x, int y, int z) {
        String s = super.getMapTileURL(x, y, z);
        // The token is requested synchronously each time a URL is built, but only if the template
        // holds the token marker.
        if (mUrlScheme.contains("DYN_TOKEN")) {
            s = s.replace("<<DYN_TOKEN>>", StringUtils.nullToBlank(GLVSityAccountDataManager.instance().getAuthTokenSynchronous()));
        }
        return s;
    }

    @Override
    protected byte[] getTile(int x, int y, int z, boolean proxy) throws Exception {
        // The app's current internet flag is passed to the base fetch on every call.
        return super.getTile(x, y, z, proxy, AppConnectivity.instance().isInternetEnabled());
    }

    @Override
    public long getAverageTileSize() {
        if (isHD()) {
            // HD tiles are estimated at 1.5 times the base size; 20000 becomes 30000, and the cast
            // drops any fraction.
            return (long) (super.getAverageTileSize() * 1.5);
        } else {
            return super.getAverageTileSize();
        }
    }

    public void setHD(boolean hd) {
        this.mHD = hd;
    }

    public boolean isHD() {
        return mHD;
    }

}
