/*
 * Builds a WMTS GetTile URL template from an API key and a layer, then passes it with the display
 * name to the downloadable TMS base. The zoom bounds are set from the constructor arguments.
 */
package com.belveria.maps;

import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;

@Deprecated
public class IGNFRMapType extends TMSDownloadableMapType {

    private static final String DOMAIN = "gpp3-wxs.ign.fr";

    private String mInternalName;

    public IGNFRMapType(String ignApiKey, String layer, int minzoom, int maxzoom, String mapName) {
        super(buildURL(ignApiKey, layer), mapName);
        this.minzoom = minzoom;
        this.maxzoom = maxzoom;
        // name() returns this value, so two instances for the same layer report the same name
        // whatever mapName they were given.
        mInternalName = "ignfrmaptype_" + layer;
    }

    private static String buildURL(String apikey, String layer) {
        String url = "http://" + DOMAIN + "/" + apikey;
        url += "/geoportail/wmts?LAYER=" + layer + "&EXCEPTIONS=text/xml&FORMAT=image/jpeg";
        url += "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=normal&TILEMATRIXSET=PM";
        // The markers stay as placeholders, mapping zoom to TILEMATRIX, y to TILEROW and x to
        // TILECOL.
        url += "&TILEMATRIX=<<DYN_Z>>&TILEROW=<<DYN_Y>>&TILECOL=<<DYN_X>>";
        return url;
    }

    @Override
    public String name() {
        return mInternalName;
    }

}
