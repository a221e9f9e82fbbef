package com.belveria.ui.screens.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.belveria.R;
import com.belveria.data.Trace;
import com.belveria.data.Trail;
import com.belveria.data.TrailDetails;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.service.DataDownloadService;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.maps.Location;
import com.fenvelin.libs.maps.LocationPath;
import com.fenvelin.libs.maps.cache.GAreaDownload;
import com.fenvelin.libs.maps.cache.TileCacheDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapOfTrailDownloadDialogFragmentTest {

    private StubServer server;
    private ServiceController<DataDownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        TileCacheDatabase.reset();
        service = Robolectric.buildService(DataDownloadService.class).create();
        App.getPreferences().putBoolean("app.map.download.wifiRequired", false);
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("demo", GLVSityAccountDataManager.ACCOUNT_TYPE), null, null);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void aTrailIsDownloadedWithTheMapOfItsArea() throws Exception {
        LocationPath path = new LocationPath();
        path.addLocation(new Location(50.320, 5.680));
        path.addLocation(new Location(50.322, 5.683));
        Trail trail = new Trail();
        trail.setID(100);
        trail.setName("Ourthe loop");
        trail.setDetails(new TrailDetails());
        trail.getDetails().setTrace(new Trace(path));
        CatalogObjectDetailsActivity activity = Robolectric.buildActivity(CatalogObjectDetailsActivity.class,
                new Intent().putExtra(CatalogObjectDetailsActivity.EXTRA_TRAIL, trail)).setup().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_download_trail));
        shadowOf(Looper.getMainLooper()).idle();
        MapOfTrailDownloadDialogFragment dialog = (MapOfTrailDownloadDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        CheckBox maps = (CheckBox) dialog.getDialog().findViewById(R.id.chkDownloadMaps);
        assertTrue(maps.isChecked());
        assertTrue(maps.getText().toString(), maps.getText().toString().matches("Also download the map Belveria Topo \\(\\d+[.,]\\d\\d MB\\)"));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        GAreaDownload area = null;
        for (int i = 0; i < 1500 && (area == null || !area.isCompleted()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            area = TileCacheDatabase.instance().getAreaDownload("Ourthe loop");
        }
        assertEquals(ObjectIndex.STATE_STORED, DatabaseHelper.getDataDatabase().getObjectState("trail", 100));
        assertTrue(area.isCompleted());
    }
}
