/*
 * Checks what the application's start sets up, namely the map driver and ad loading through
 * GoogleAdLoader, and how PlatformSpecificUtils turns Maptype records into map types. The maptype
 * helper builds a record with an id, a type and a zoom range.
 */
package com.fenvelin.platform;

import com.belveria.data.Maptype;
import com.belveria.maps.dynamical.SITYMapType;
import com.belveria.pricing.GoogleAdLoader;
import com.fenvelin.apps.belveria.BelveriaApp;
import com.fenvelin.libs.maps.DriverManager;
import com.fenvelin.libs.maps.impl.google.GoogleMapFactory;
import com.fenvelin.libs.maps.maptypes.CleanMapType;
import com.fenvelin.libs.maps.maptypes.RasterDownloadableMapType;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformSpecificUtilsTest {

    private static Maptype maptype(String id, String type, int minzoom, int maxzoom) {
        Maptype maptype = new Maptype(id);
        maptype.setType(type);
        maptype.setMinzoom(minzoom);
        maptype.setMaxzoom(maxzoom);
        return maptype;
    }

    @Test
    public void theAppStartSetsUpTheMapEngineAndAds() {
        // Robolectric creates the application before the test, so the driver must already be set
        // during its start.
        assertTrue(DriverManager.getDriver() instanceof GoogleMapFactory);
        // Ad rows are loaded under their unit id; no ad comes here, which is reported.
        AdView ad = new AdView(RuntimeEnvironment.getApplication());
        GoogleAdLoader.instance().loadAd(ad, PlatformSpecificUtils.AD_TRAILS_LIST2);
        // loadAd sets the unit id it looks up for AD_TRAILS_LIST2.
        assertEquals("YOUR_AD_UNIT_ID_TRAILS_LIST2", ad.getAdUnitId());
        // The event index is taken before idling, so it points to the first event logged after the
        // load.
        int before = BelveriaApp.getTracker().getLoggedEvents().size();
        // Runs the failed-load callback that AdView posts to the main looper, which makes the
        // loader log the failure.
        shadowOf(getMainLooper()).idle();
        assertEquals("event_ad_load_failed", BelveriaApp.getTracker().getLoggedEvents().get(before));
    }

    @Test
    public void platformMapTypesKeepTheirZoomRangeAndTiles() {
        Maptype tms = maptype("topohd", "TMS", 6, 17);
        tms.setUrl("http://tiles.example/<<DYN_Z>>/<<DYN_X>>/<<DYN_Y>>.png");
        tms.setHD(true);
        SITYMapType converted = (SITYMapType) PlatformSpecificUtils.convertDynamicMapType(tms);
        // x 66, y 44 and zoom 7 go into the URL without any flip.
        assertEquals("http://tiles.example/7/66/44.png", converted.getMapTileURL(66, 44, 7));
        assertEquals(6, (int) converted.getMinZoomLevel());
        // The record's maxzoom of 17 becomes the source maximum, and the minzoom of 6 is kept.
        assertEquals(17, converted.getSourceMaxZoomLevel());
        assertTrue(converted.isHD());
        assertNotNull(PlatformSpecificUtils.convertStaticMapType(tms));

        Maptype styled = maptype("styled", "STYLED", 0, 12);
        styled.setStyle("{\"sources\":{\"s\":{\"type\":\"raster\",\"tiles\":[\"http://s.example/{z}/{x}/{y}.png\"]}},"
                + "\"layers\":[{\"id\":\"l\",\"type\":\"raster\",\"source\":\"s\"}]}");
        RasterDownloadableMapType styledType = (RasterDownloadableMapType) PlatformSpecificUtils.convertDynamicMapType(styled);
        // The tile URL comes from the style's raster source, with {z}/{x}/{y} filled as 3/1/2 and
        // y not flipped, since no scheme is given.
        assertEquals("http://s.example/3/1/2.png", styledType.getMapTileURL(1, 2, 3));

        // No map type: an empty map, which has no static form.
        assertTrue(PlatformSpecificUtils.convertDynamicMapType(null) instanceof CleanMapType);
        assertNull(PlatformSpecificUtils.convertStaticMapType(null));
    }
}
