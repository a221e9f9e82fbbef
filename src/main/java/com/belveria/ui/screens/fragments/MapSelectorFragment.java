package com.belveria.ui.screens.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.cache.GMapCacheDownloader;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.storage.GLVStorageManager;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.dialogs.DialogBuilder;
import com.fenvelin.maps.entities.MapsMaptypes;
import com.belveria.R;
import com.belveria.data.AreaRange;
import com.belveria.data.Maptype;
import com.belveria.data.Toponym;
import com.belveria.data.adapters.AreaRangeSpinnerAdapter;
import com.belveria.data.api.ToponymLocalizer;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.managers.MapTypesManager;
import com.belveria.ui.screens.AddAreaDownloadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapSelectorFragment extends Fragment implements GMapListener {
    View rootView;
    GMap mapView;
    TextView txtFreeStorageSpace;
    TextView txtStorageEstimation;
    AppCompatSpinner spiAreaChooser;
    RelativeLayout squareLayout;
    AppCompatCheckBox chkPreciseDownload;

    /**
     * Guard that lets only one background estimation run at a time; set on the UI thread and reset
     * by the worker once its result is posted.
     */
    private boolean mComputingSizeEstimation;
    private int mCountMaps;
    /**
     * Map type to display; applied in onMapReady, or at once by setFirstMap if the map is already
     * ready.
     */
    private Maptype mFirstMap;
    /**
     * Total tile count from the most recent estimation, cast down to int from the long result.
     */
    private int mEstimatedTilesCount;

    /**
     * Preset area sizes shown in the spinner; any spinner position at or past its size is the
     * adapter's custom entry.
     */
    private ArrayList<AreaRange> mRanges;
    /**
     * Zoom recorded at the last user interaction, preset jump or map ready; onUserInteractionOnMap
     * compares against it to detect a user zoom, and it survives recreation through the saved
     * state.
     */
    private double mPreviousZoom;
    /**
     * Written by the toponym worker thread and read by the runnable it posts back.
     */
    private Toponym mLastToponym;

    private OnFragmentInteractionListener mListener;
    /**
     * Kept in a field so setExtendZoom can detach and reattach it while changing the box
     * programmatically.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedListener;

    public MapSelectorFragment() {
    }

    /**
     * Arguments bundle is empty; nothing is read from it.
     */
    public static MapSelectorFragment newInstance() {
        final MapSelectorFragment fragment = new MapSelectorFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the zoom baseline is restored; the map position itself comes from preferences in
        // onMapReady.
        if(savedInstanceState != null) {
            mPreviousZoom = savedInstanceState.getDouble("mPreviousZoom");
        }
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map_selector, container, false);

        // The layout must contain a GMapFragment with id map; registering this fragment as its
        // listener is what drives estimation, toponym and bbox events.
        final GMapFragment mapFragment = (GMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapView = mapFragment.getFenvelinMap();
        mapView.addListener(this);

        txtFreeStorageSpace = rootView.findViewById(R.id.txtFreeStorageSpace);
        // Shown in the same unit that the estimation callback compares against its megabyte
        // figure.
        txtFreeStorageSpace.setText(getString(R.string.message_free_storage_space, GLVStorageManager.getFreeStorageSpace()));
        txtStorageEstimation = rootView.findViewById(R.id.txtStorageEstimation);
        spiAreaChooser = rootView.findViewById(R.id.spiAreaChooser);
        squareLayout = rootView.findViewById(R.id.squareLayout);
        chkPreciseDownload = rootView.findViewById(R.id.chkPreciseDownload);
        mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The user can never leave the box checked from here: checking it shows a warning
                // dialog and immediately clears it again. Only setExtendZoom can set it to true,
                // because it detaches this listener first.
                if (isChecked) {
                    new DialogBuilder(MapSelectorFragment.this.getActivity(), AddAreaDownloadActivity.DIALOG_PRECISE_DOWNLOAD)
                            .setCaption(R.string.message_warning_precise_download)
                            .setButtons(new int[] {android.R.string.ok, android.R.string.cancel})
                            .build();
                    // Unchecking re-enters this listener with false, so the else branch then sends
                    // extendZoomUpdated and requests a new estimation.
                    chkPreciseDownload.setChecked(false);
                } else {
                    updateZoomExtend();
                    updateEstimationSize();
                }
            }
        };
        chkPreciseDownload.setOnCheckedChangeListener(mCheckedListener);

        mRanges = AreaRange.buildRanges();
        final AreaRangeSpinnerAdapter adapter = new AreaRangeSpinnerAdapter(getActivity(), mRanges);
        spiAreaChooser.setAdapter(adapter);
        spiAreaChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before the map is ready are ignored, including the initial
                // custom selection.
                if(mapView != null && mapView.isReady() == true) {
                    // positions past the ranges belong to the custom item
                    if(position >= mRanges.size()) return;

                    final AreaRange areaRange = mRanges.get(position);
                    // Builds a bbox of the preset's size around the current center and jumps there
                    // without animation; recording the resulting zoom keeps onUserInteractionOnMap
                    // from treating this jump as a user zoom.
                    final BBOX bbox = areaRange.getBBOXFromCenter(mapView.getCenter());
                    mapView.goTo(bbox, false, 0);
                    mPreviousZoom = mapView.getZoom();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starting on the custom entry keeps the map from jumping to a preset on creation, since
        // onItemSelected returns early for that index.
        spiAreaChooser.setSelection(adapter.getCustomIndex());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("mPreviousZoom", mPreviousZoom);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Does no computing itself; it asks the host for the selected maps, and the estimation happens
     * only when setCountMaps is called.
     */
    private void updateEstimationSize() {
        if(mListener != null) {
            mListener.onFragmentInteraction(this, Uri.parse("event://requestMaps"), null);
        }
    }

    /**
     * Captures the center and the zoom, truncated to int, on the calling thread, looks up the
     * place on a new worker thread, and posts the result through a Handler bound to the calling
     * thread's looper. Each call starts its own thread.
     */
    private void requestToponym() {
        final Location location = new Location("Sitygis");
        location.setLatitude(mapView.getCenter().getLatitude());
        location.setLongitude(mapView.getCenter().getLongitude());
        final int zoom = (int) mapView.getZoom();
        final Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                final ToponymLocalizer localizer = new ToponymLocalizer(4);
                mLastToponym = localizer.findLocation(location, zoom);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mListener != null) {
                            mListener.onFragmentInteraction(MapSelectorFragment.this, Uri.parse("event://toponymUpdated"), mLastToponym);
                        }
                    }
                });
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Requires the host activity to be AddAreaDownloadActivity. With no selected maps it returns
     * before estimating, leaving the previous estimate on screen.
     */
    public void setCountMaps(int countMaps) {
        mCountMaps = countMaps;
        AddAreaDownloadActivity activity = (AddAreaDownloadActivity) getActivity();
        ArrayList<Maptype> maps = activity.getSelectedMaps();
        if(maps == null || maps.size() == 0) {
            return;
        }

        // Bbox is captured once on the UI thread and shared by the worker and by the callback's
        // area check, so both see the same area.
        final BBOX bbox = mapView.getBBOX();
        computeSizeEstimationAsync(maps, bbox, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Map<String, Long> values = (Map<String, Long>) msg.obj;
                long numOfTiles = values.get("numOfTiles").longValue();
                long numOfBytes = values.get("numOfBytes").longValue();

                mEstimatedTilesCount = (int) numOfTiles;
                // Bytes to megabytes, e.g. 52,428,800 / 1,048,576 = 50.0.
                double sizeInMB = numOfBytes / (1024.0 * 1024.0);
                txtStorageEstimation.setText(getString(R.string.message_download_estimation, sizeInMB));
                // Three outcomes: at or above 500,000 tiles the estimate is replaced by a warning,
                // free space is hidden and validation is disabled; a size above free space only
                // turns the texts to the warning colour and still enables validation; otherwise
                // both texts are white and validation is enabled.
                if (numOfTiles >= 500000) {
                    txtStorageEstimation.setTextColor(App.getGlobalResources().getColor(R.color.colorWarning));
                    txtStorageEstimation.setText(R.string.message_too_many_tiles);
                    txtFreeStorageSpace.setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onFragmentInteraction(MapSelectorFragment.this, Uri.parse("event://validateDisabled"), null);
                    }
                } else if (sizeInMB > GLVStorageManager.getFreeStorageSpace()) {
                    txtStorageEstimation.setTextColor(App.getGlobalResources().getColor(R.color.colorWarning));
                    txtFreeStorageSpace.setVisibility(View.VISIBLE);
                    txtFreeStorageSpace.setTextColor(App.getGlobalResources().getColor(R.color.colorWarning));
                    if (mListener != null) {
                        mListener.onFragmentInteraction(MapSelectorFragment.this, Uri.parse("event://validateEnabled"), null);
                    }
                } else {
                    txtStorageEstimation.setTextColor(Color.WHITE);
                    txtFreeStorageSpace.setTextColor(Color.WHITE);
                    txtFreeStorageSpace.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onFragmentInteraction(MapSelectorFragment.this, Uri.parse("event://validateEnabled"), null);
                    }
                }

                // Areas under 7 km² never offer precise download. Clearing a checked box here
                // fires the checked listener, which sends extendZoomUpdated and requests another
                // estimation.
                if(bbox.getAreaKm2() < 7) {
                    chkPreciseDownload.setVisibility(View.GONE);
                    chkPreciseDownload.setChecked(false);
                } else {
                    // Precise download is offered only if every selected map allows deep download;
                    // one refusing map hides it.
                    boolean allowDeep = true;
                    for (Maptype map : maps) {
                        if (map.isAllowDeepDownload() == false) {
                            allowDeep = false;
                            break;
                        }
                    }
                    if (allowDeep == false) {
                        chkPreciseDownload.setVisibility(View.GONE);
                        chkPreciseDownload.setChecked(false);
                    } else {
                        chkPreciseDownload.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });


    }

    /**
     * A request arriving while another estimation is running is dropped, not queued, so a newer
     * bbox is estimated only on the next request.
     */
    private void computeSizeEstimationAsync(final ArrayList<Maptype> maps, final BBOX bbox, final Handler.Callback callback) {
        if(mComputingSizeEstimation == true) return;
        mComputingSizeEstimation = true;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Precise mode counts only when the box is both checked and visible, so a hidden
                // box left checked has no effect.
                boolean precise = chkPreciseDownload.isChecked() && chkPreciseDownload.getVisibility() == View.VISIBLE;
                long estimationSizeInBytes = 0;
                int estimationNumTiles = 0;
                for (Maptype map : maps) {
                    MapsMaptypes maptype = DatabaseHelper.getMapDatabase().getMaptype(map.getMaptypeId());
                    TMSDownloadableMapType downloadableMapType = new MapTypesManager().getTMSMapType(maptype);
                    // In precise mode the depth is the smaller of the downloader cap and the
                    // source's max zoom; otherwise it comes from the area alone via
                    // getMaxZoomDependingOnArea and ignores the source limit.
                    int maxZoom = Math.min(GMapCacheDownloader.MAX_ZOOM, downloadableMapType.getSourceMaxZoomLevel());
                    if(precise == false) {
                        maxZoom = GMapCacheDownloader.getMaxZoomDependingOnArea(bbox, -1);
                    }
                    int numTiles = GMapCacheDownloader.estimateNumOfTiles(downloadableMapType, bbox, maxZoom, false);
                    // Bytes are tiles times the map's average tile size, e.g. 2,000 tiles × 20,000
                    // = 40,000,000; totals are summed across all maps.
                    long sizeInBytes = numTiles * downloadableMapType.getAverageTileSize();
                    estimationSizeInBytes += sizeInBytes;
                    estimationNumTiles += numTiles;
                }

                final Map<String, Long> values = new HashMap<>();
                values.put("numOfTiles", Long.valueOf(estimationNumTiles));
                values.put("numOfBytes", Long.valueOf(estimationSizeInBytes));

                // If the fragment is detached by now the result is discarded, but the guard is
                // still reset below.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Message only wraps the map for the Handler.Callback signature;
                            // the callback is invoked directly on the UI thread, not through a
                            // Handler.
                            Message msg = new Message();
                            msg.obj = values;
                            callback.handleMessage(msg);
                        }
                    });
                }

                // Reset after posting, so a new request can start before the posted callback has
                // run.
                mComputingSizeEstimation = false;
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    private void updateZoomExtend() {
        if(mListener != null) {
            // Sends the checkbox state as a Boolean payload.
            mListener.onFragmentInteraction(this, Uri.parse("event://extendZoomUpdated"), Boolean.valueOf(chkPreciseDownload.isChecked()));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, since every event goes through this listener.
        if (context instanceof OnFragmentInteractionListener == false) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
        mListener.onFragmentAttached(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the later null checks drop events after detach, including
        // late worker results.
        if (mListener != null) mListener.onFragmentDetached(this);
        mListener = null;
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMarkerTrigger(GVectorObject geoObject) {

    }

    @Override
    public void onMapClick(GLatLng geopoint) {

    }

    @Override
    public void onMapLongClick(GLatLng geopoint) {

    }

    @Override
    public void onCameraChange(GCameraPosition position) {
        // Each camera change requests a new estimation, starts a toponym lookup and publishes the
        // current bbox.
        updateEstimationSize();
        requestToponym();
        if(mListener != null) {
            mListener.onFragmentInteraction(this, Uri.parse("event://bboxUpdated"), mapView.getBBOX());
        }
    }

    @Override
    public void onNativeMarkerClick(Object o) {

    }

    @Override
    public void onUserInteractionOnMap(boolean b) {
        // A user interaction that changed the zoom moves the spinner to its custom entry; the zoom
        // is recorded on every call, user or not.
        if (b && mapView.getZoom() != mPreviousZoom) {
            final AreaRangeSpinnerAdapter adapter = (AreaRangeSpinnerAdapter) spiAreaChooser.getAdapter();
            spiAreaChooser.setSelection(adapter.getCustomIndex());
        }
        mPreviousZoom = mapView.getZoom();
    }

    @Override
    public void onMapTouched(MotionEvent e) {
        // Reacts only when the finger lifts; unlike onCameraChange it does not start a toponym
        // lookup.
        if(e.getAction() == MotionEvent.ACTION_UP) {
            updateEstimationSize();

            if(mListener != null) {
                mListener.onFragmentInteraction(this, Uri.parse("event://bboxUpdated"), mapView.getBBOX());
            }
        }
    }

    @Override
    public void onUserStartInteractionOnMap() {

    }

    @Override
    public void onUserEndInteractionOnMap() {

    }

    @Override
    public void onMapDezoomed() {

    }

    @Override
    public void onInfoWindowClick(GVectorObject geoObject) {

    }

    @Override
    public void onNativeInfoWindowClick(Object o) {

    }

    @Override
    public void onMapZoomed() {

    }

    @Override
    public void onMarkerLongClick(GVectorObject geoObject) {

    }

    @Override
    public void onMarkerDrag(GVectorObject geoObject) {

    }

    @Override
    public void onMarkerDragStart(GVectorObject geoObject) {

    }

    @Override
    public void onMarkerDragEnd(GVectorObject geoObject) {

    }

    @Override
    public void onMapError(int i) {

    }

    @Override
    public void onMarkerClick(GVectorObject geoObject) {

    }

    @Override
    public void onGPSLocationChange(Location loc) {

    }

    public int determinateBestSquareSize() {
        final int viewWidth = rootView.getWidth();
        final int viewHeight = rootView.getHeight();
        // Square side is the width minus 10dp on each side, or the height minus 100dp and 85dp of
        // reserved space, whichever is smaller. With 3 px per dp on a 1080×1920 view: 1080−60=1020
        // and 1920−(300+255)=1365, giving 1020.
        return Math.min(viewWidth - DPI.toPixels(10) * 2, viewHeight - (DPI.toPixels(100) + DPI.toPixels(70 + 15)));
    }

    public void setDownloadSquarePosition(int squareSize) {
        // Centres the square in the root view. For a 1080×1920 root and side 1020: centre
        // (540,960), top 960−510=450, bottom 1920−1470=450, left 540−510=30, right 1080−1050=30.
        Point point = new Point(rootView.getWidth() / 2, rootView.getHeight() / 2);
        int top = point.y - (squareSize/2);
        int bottom = rootView.getHeight() - (point.y + (squareSize/2));
        int left = point.x - (squareSize/2);
        int right = rootView.getWidth() - (point.x + (squareSize/2));

        // Children are matched by position, so the layout must order them as top, left, bottom and
        // right masks, then the frame; any further child is written back unchanged.
        for(int i=0;i<squareLayout.getChildCount();i++) {
            View child = squareLayout.getChildAt(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            switch (i) {
                case 0: // top mask
                    params.height = top;
                    break;
                case 1: // left mask
                    params.topMargin = top;
                    params.width = left;
                    params.bottomMargin = bottom;
                    break;
                case 2: // bottom mask
                    params.height = bottom;
                    break;
                case 3: // right mask
                    params.topMargin = top;
                    params.width = right;
                    params.bottomMargin = bottom;
                    break;
                case 4: // frame
                    params.topMargin = top;
                    params.leftMargin = left;
                    params.rightMargin = right;
                    params.bottomMargin = bottom;
                    break;
            }
            child.setLayoutParams(params);
        }

        // Padding uses the same four margins but is applied only when the map is ready; calling
        // updateSquare before that sizes the masks without padding the map.
        if(mapView != null && mapView.isReady() == true) {
            mapView.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void onMapReady() {
        // Applies a map type set before the map was ready. Simulated HD is enabled only when the
        // HD preference is on and the map itself is not HD.
        if(mFirstMap != null) {
            TMSDownloadableMapType downloadableMapType = mFirstMap.getTMSMaptype();
            final boolean isHDEnabled = App.getPreferences().getBoolean("app.display.map.isHD", true);
            final boolean isMapHD = mFirstMap.isHD();
            downloadableMapType.setFalseHDEnabled(isHDEnabled && (isMapHD == false));
            mapView.setMapType(downloadableMapType);
        }
        // Last position comes from preferences with fixed defaults; x is used as longitude and y
        // as latitude, matching GLatLng(lat, lng).
        final double px = App.getPreferences().getFloat("app.map.x", 2.519243f);
        final double py = App.getPreferences().getFloat("app.map.y", 47.0021f);
        final double pz = App.getPreferences().getFloat("app.map.z", 3f);
        mapView.goTo(new GLatLng(py, px), pz);
        mapView.setRotateGesturesEnabled(false);
        mapView.setTiltGesturesEnabled(false);
        mapView.setMinZoomLevel(4);
        // Baseline zoom so the first user interaction is measured against the restored position.
        mPreviousZoom = mapView.getZoom();
    }

    /**
     * Stored for onMapReady if the map isn't ready; otherwise applied right away with the same HD
     * rule.
     */
    public void setFirstMap(Maptype maptype) {
        mFirstMap = maptype;
        if(mapView != null && mapView.isReady()) {
            TMSDownloadableMapType downloadableMapType = mFirstMap.getTMSMaptype();
            final boolean isHDEnabled = App.getPreferences().getBoolean("app.display.map.isHD", true);
            final boolean isMapHD = mFirstMap.isHD();
            downloadableMapType.setFalseHDEnabled(isHDEnabled && (isMapHD == false));
            mapView.setMapType(downloadableMapType);
        }
    }

    public void updateSquare() {
        setDownloadSquarePosition(determinateBestSquareSize());
    }

    public int getEstimatedTilesCount() {
        return mEstimatedTilesCount;
    }

    /**
     * Frames the toponym's bbox when it has one, otherwise centres on its point at zoom 15, then
     * moves the spinner to custom because the area no longer matches a preset. Does nothing before
     * the map is ready.
     */
    public void moveMapToToponym(Toponym toponym) {
        if(mapView != null && mapView.isReady()) {
            final GCameraPosition cameraPosition = new GCameraPosition();
            if (toponym.getBbox() != null) {
                cameraPosition.bbox = toponym.getBbox();
            } else {
                cameraPosition.zoom = 15;
                cameraPosition.target = new GLatLng(toponym.getLatitude(), toponym.getLongitude());
            }
            mapView.animate(cameraPosition, 500);

            final AreaRangeSpinnerAdapter adapter = (AreaRangeSpinnerAdapter) spiAreaChooser.getAdapter();
            spiAreaChooser.setSelection(adapter.getCustomIndex());
        }
    }

    /**
     * Detaching the listener lets the box be set to true without the warning dialog and automatic
     * uncheck; this path requests an estimation but sends no extendZoomUpdated event.
     */
    public void setExtendZoom(boolean value) {
        chkPreciseDownload.setOnCheckedChangeListener(null);
        chkPreciseDownload.setChecked(value);
        chkPreciseDownload.setOnCheckedChangeListener(mCheckedListener);
        updateEstimationSize();
    }
}
