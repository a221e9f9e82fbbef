/*
 * Lets the user frame an area on MapSelectorFragment and download its map tiles into the cache as
 * one named area. The fragment reports the frame, place name, zoom choice and validity through URI
 * events that onFragmentInteraction stores in fields. downloadArea copies those fields and runs
 * one GMapCacheDownloader per selected map type on a worker thread. Progress and the final result
 * are posted back to the UI thread.
 */
package com.belveria.ui.screens;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.belveria.R;
import com.belveria.connectivity.AppConnectivity;
import com.belveria.data.Maptype;
import com.belveria.data.Toponym;
import com.belveria.data.managers.MapTypesManager;
import com.belveria.ui.screens.fragments.MapSelectorFragment;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.cache.GAreaDownload;
import com.fenvelin.libs.maps.cache.GMapCacheDownloader;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;
import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.DialogBuilder;
import com.fenvelin.libs.util.dialogs.GLVDialog;

import java.util.ArrayList;

/**
 * Downloads the map of an area for offline use: the user frames the area on MapSelectorFragment
 * (which estimates the size), then the tiles of the current map type over it are downloaded into
 * the tile cache as one area, named after the place found there.
 */
public class AddAreaDownloadActivity extends AppCompatActivity implements OnFragmentInteractionListener, ActivitySimpleDialogListener {

    /** The warning MapSelectorFragment shows before a precise download. */
    public static final int DIALOG_PRECISE_DOWNLOAD = -400;
    /**
     * Tag of the one-button dialog shown when the connection is not sufficient;
     * onDialogButtonClick does not act on it.
     */
    private static final int DIALOG_DUMMY = -50;

    private MapSelectorFragment mSelector;
    /**
     * Holds the current map type when there is one, so it has zero or one entry; getSelectedMaps
     * hands out this same list.
     */
    private final ArrayList<Maptype> mSelectedMaps = new ArrayList<>();
    /**
     * Fed by the fragment's events: the frame, the place found in it, and whether the download is
     * precise.
     */
    private BBOX mBBOX;
    private Toponym mToponym;
    private boolean mExtendZoom;
    private TextView txtAreaName;
    private TextView txtAreaProgress;
    private View btnDownloadArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_area_download);
        txtAreaName = findViewById(R.id.txtAreaName);
        txtAreaProgress = findViewById(R.id.txtAreaProgress);
        btnDownloadArea = findViewById(R.id.btnDownloadArea);
        btnDownloadArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadArea();
            }
        });

        // With no current map type the list stays empty and downloadArea returns without doing
        // anything.
        Maptype current = new MapTypesManager().getCurrentMaptype();
        if (current != null) mSelectedMaps.add(current);
        // The fragment is created only on a first start; after recreation the fragment manager has
        // restored it, so it is looked up by its container.
        if (savedInstanceState == null) {
            mSelector = MapSelectorFragment.newInstance();
            // commitNow adds the fragment synchronously, so setFirstMap below reaches an attached
            // fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.areaSelector, mSelector).commitNow();
        } else {
            mSelector = (MapSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.areaSelector);
        }
        if (current != null) mSelector.setFirstMap(current);

        // the frame is sized once the screen has its size
        final View container = findViewById(R.id.areaSelector);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips layout passes until the container has a width and the fragment has a view;
                // the listener is then removed, so updateSquare runs once.
                if (container.getWidth() == 0 || mSelector.getView() == null) return;
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mSelector.updateSquare();
            }
        });
    }

    public ArrayList<Maptype> getSelectedMaps() {
        return mSelectedMaps;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, Uri event, Object data) {
        // Events are matched on the whole URI string; any other event is ignored.
        switch (event.toString()) {
            case "event://requestMaps":
                // Answers the fragment's request with the number of map types to download, here 0
                // or 1.
                mSelector.setCountMaps(mSelectedMaps.size());
                break;
            case "event://toponymUpdated":
                mToponym = (Toponym) data;
                // A null toponym clears the name shown.
                txtAreaName.setText(mToponym == null ? null : mToponym.getName());
                break;
            case "event://bboxUpdated":
                mBBOX = (BBOX) data;
                break;
            case "event://validateEnabled":
                btnDownloadArea.setEnabled(true);
                break;
            case "event://validateDisabled":
                btnDownloadArea.setEnabled(false);
                break;
            case "event://extendZoomUpdated":
                mExtendZoom = (Boolean) data;
                break;
        }
    }

    @Override
    public void onDialogButtonClick(GLVDialog dialog, int buttonNumber) {
        // OK on the warning turns precise download on
        if (dialog.getDialogTag() == DIALOG_PRECISE_DOWNLOAD && buttonNumber == 0) {
            mExtendZoom = true;
            mSelector.setExtendZoom(true);
        }
    }

    @Override
    public void onDialogDismiss(GLVDialog dialog) {
    }

    /**
     * The zooms are those of the estimate: down to 17 (or the source's limit) for a precise
     * download, else as deep as the size of the area allows.
     */
    private void downloadArea() {
        // Without a frame or a map type the click does nothing.
        if (mBBOX == null || mSelectedMaps.isEmpty()) return;
        if (!AppConnectivity.instance().hasSufficientConnection()) {
            new DialogBuilder(this, DIALOG_DUMMY).setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{android.R.string.ok}).build();
            return;
        }
        // The button stays disabled until the worker thread posts its result.
        btnDownloadArea.setEnabled(false);
        // Falls back to the frame's text form as the area name when no place name is known.
        final String name = mToponym != null && mToponym.getName() != null ? mToponym.getName() : mBBOX.toString();
        // The fields are copied, and the map list too, so events arriving during the download
        // cannot change the running job.
        final BBOX bbox = mBBOX;
        final boolean precise = mExtendZoom;
        final ArrayList<Maptype> maps = new ArrayList<>(mSelectedMaps);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One area object is shared by every map type, so all their tiles are filed under
                // the same area.
                GAreaDownload area = new GAreaDownload(name, bbox);
                int stored = 0, failed = 0;
                for (Maptype map : maps) {
                    TMSDownloadableMapType type = map.getTMSMaptype();
                    // Precise takes the smaller of GMapCacheDownloader.MAX_ZOOM and the source's
                    // own deepest zoom: with a source that stops at 15, tiles go to 15. Otherwise
                    // the depth comes from the frame's size.
                    int maxZoom = precise ? Math.min(GMapCacheDownloader.MAX_ZOOM, type.getSourceMaxZoomLevel()) : GMapCacheDownloader.getMaxZoomDependingOnArea(bbox, -1);
                    GMapCacheDownloader downloader = new GMapCacheDownloader(type, area, maxZoom);
                    downloader.download(new GMapCacheDownloader.OnProgressListener() {
                        @Override
                        public void onProgress(GMapCacheDownloader d, final int done, final int total) {
                            // The views may only be changed on the UI thread, so each progress
                            // step is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtAreaProgress.setText(getString(R.string.message_area_progress, done, total));
                                }
                            });
                        }
                    });
                    // The counts are read right after download returns and are summed over every
                    // map type.
                    stored += downloader.getStoredCount();
                    failed += downloader.getFailedCount();
                }
                // With no failed tile the message gives the tiles stored, for example 120 + 80 =
                // 200 over two map types. Otherwise it gives only the number that failed.
                final String result = failed == 0 ? getString(R.string.message_area_downloaded, name, stored)
                        : getString(R.string.message_area_incomplete, name, failed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtAreaProgress.setText(result);
                        Toast.makeText(AddAreaDownloadActivity.this, result, Toast.LENGTH_LONG).show();
                        btnDownloadArea.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}
