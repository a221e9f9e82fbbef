/*
 * Shows a trail or place that was passed as a parcelable extra, or fetches it by ID when the
 * activity is opened from a trails or pois link. AppDataManager answers through the listener
 * callbacks, which all use REQUEST_DETAILS. An answer is accepted only if it matches the awaited
 * object, and then it replaces mObject, which bind redraws. For trails, TrailOnMap draws the line
 * on a map fragment made by the map driver. The options menu leads to the editor or to
 * MapOfTrailDownloadDialogFragment, and bindFollow sends the trail's segment coordinates to
 * GPSTrackerService.
 */
package com.belveria.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.R;
import com.belveria.data.CatalogObject;
import com.belveria.data.Place;
import com.belveria.data.Trace;
import com.belveria.data.Trail;
import com.belveria.data.User;
import com.belveria.data.UserAuth;
import com.belveria.data.managers.AppDataManager;
import com.belveria.data.managers.MapTypesManager;
import com.belveria.data.support.SmartPicasso;
import com.belveria.pricing.PremiumChecker;
import com.belveria.service.DataDownloadService;
import com.belveria.service.GPSTrackerService;
import com.belveria.ui.screens.dialogs.MapOfTrailDownloadDialogFragment;
import com.belveria.ui.views.SmallStatView;
import com.belveria.utils.AppUriResolver;
import com.belveria.utils.DistanceFormatterFactory;
import com.fenvelin.libs.data.DataManager;
import com.fenvelin.libs.data.DataManagerListener;
import com.fenvelin.libs.format.DistanceFormatter;
import com.fenvelin.libs.format.DurationFormatter;
import com.fenvelin.libs.service.ServiceRunner;
import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.GLVDialog;
import com.fenvelin.libs.maps.DriverManager;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFactory;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.impl.google.GoogleMapFactory;

import org.apmem.tools.layouts.FlowLayout;

import java.util.Locale;

/**
 * The details of the trail (extra "trail") or place (extra "place") a list hands over: its entry
 * at once, then a trail's details as the platform sends them; a trail's map shows its line. A trail
 * can be downloaded from here, with the map of its area if the user wants.
 */
public class CatalogObjectDetailsActivity extends AppCompatActivity implements DataManagerListener, ActivitySimpleDialogListener {

    public static final String EXTRA_TRAIL = "trail";
    public static final String EXTRA_PLACE = "place";

    /**
     * Every details request, whether first load, link or after an edit, uses this code, so the
     * callbacks identify the object by comparing IDs.
     */
    private static final int REQUEST_DETAILS = 4100;
    private static final int DIALOG_DOWNLOAD_TRAIL = 4102;
    /** The OK button of MapOfTrailDownloadDialogFragment. */
    private static final int BUTTON_DOWNLOAD = 35;
    /**
     * Request code for the editor; its result is handled in onActivityResult.
     */
    private static final int REQUEST_EDIT = 4101;
    /**
     * Menu item ID of the edit entry.
     */
    private static final int MENU_EDIT = 1;

    /**
     * Null while a link's object is awaited; each accepted answer replaces it.
     */
    private CatalogObject mObject;
    /**
     * Set only for trails, in show.
     */
    private TrailOnMap mTrailOnMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trail extra is tried first, then the place extra.
        mObject = getIntent().getParcelableExtra(EXTRA_TRAIL);
        if (mObject == null) mObject = getIntent().getParcelableExtra(EXTRA_PLACE);
        // Uri.EMPTY stands in for a missing data URI so the resolver is always given a URI.
        AppUriResolver link = new AppUriResolver(getIntent().getData() != null ? getIntent().getData() : Uri.EMPTY);
        // With neither an extra nor a trails or pois link there is nothing to show, so the screen
        // closes.
        if (mObject == null && !"trails".equals(link.getResolverType()) && !"pois".equals(link.getResolverType())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_catalog_object_details);
        if (mObject == null) {
            // a link ("sitytrail://trails/[id]", "sitytrail://pois/[id]"): shown once the platform sends it
            findViewById(R.id.prgDetails).setVisibility(View.VISIBLE);
            AppDataManager.instance().addListener(this);
            // Any link type other than "trails" can only be "pois" here, because of the check
            // above.
            if ("trails".equals(link.getResolverType())) AppDataManager.instance().asyncTrailDetails(REQUEST_DETAILS, link.getResolverID());
            else AppDataManager.instance().asyncPlaceDetails(REQUEST_DETAILS, link.getResolverID());
            return;
        }
        // After recreation the map fragment already exists, so it is reused rather than created
        // again.
        show(savedInstanceState == null);
    }

    /** The object's entry, a trail's line on its map, then a trail's details once the platform sends them. */
    private void show(boolean createMap) {
        // The entry is drawn right away; for trails the line follows and the details are requested
        // if missing.
        bind();
        if (mObject instanceof Trail) {
            mTrailOnMap = new TrailOnMap(showMap(createMap));
            mTrailOnMap.show((Trail) mObject);
        }
        // Only trails are fetched again: a place's entry is shown as it came.
        if (mObject instanceof Trail && ((Trail) mObject).getDetails() == null) {
            findViewById(R.id.prgDetails).setVisibility(View.VISIBLE);
            AppDataManager.instance().addListener(this);
            AppDataManager.instance().asyncTrailDetails(REQUEST_DETAILS, mObject.getID());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters unconditionally, since several paths register and none of them unregisters.
        AppDataManager.instance().removeListener(this);
        if (mTrailOnMap != null) mTrailOnMap.remove();
        super.onDestroy();
    }

    /** The trail's map, showing the current map type. */
    private GMap showMap(boolean create) {
        findViewById(R.id.details_map).setVisibility(View.VISIBLE);
        GMapFragment fragment;
        // commitNow adds the fragment synchronously, so its map can be read on the next line.
        if (create) {
            GMapFactory factory = DriverManager.getDriver();
            factory.setupWithContext(this);
            fragment = factory.newMapFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.details_map, (Fragment) fragment).commitNow();
        } else {
            fragment = (GMapFragment) getSupportFragmentManager().findFragmentById(R.id.details_map);
        }
        GMap map = fragment.getFenvelinMap();
        // The map type is set on every call, restored fragments included.
        map.setMapType(new MapTypesManager().getCurrentTMSMapType());
        return map;
    }

    public CatalogObject getObject() {
        return mObject;
    }

    /** Edit, for the signed-in user's own trail or place; download, for a trail the user may download. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        User user = UserAuth.authenticatedUser();
        // mObject is null while a link is loading; onRequestSuccess calls invalidateOptionsMenu so
        // that the edit entry appears once the object is known.
        if (user != null && mObject != null && user.equals(mObject.getAuthor())) menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.word_edit);
        if (mObject instanceof Trail && PremiumChecker.instance().canDownloadObject(mObject)) {
            menu.add(Menu.NONE, R.id.menu_download_trail, Menu.NONE, R.string.action_download);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // downloading a trail first asks about the map of its area
        if (item.getItemId() == R.id.menu_download_trail) {
            // The cast holds because the download item is added only for trails.
            MapOfTrailDownloadDialogFragment.newInstance(DIALOG_DOWNLOAD_TRAIL, false, (Trail) mObject).show(this);
            return true;
        }
        if (item.getItemId() != MENU_EDIT) return super.onOptionsItemSelected(item);
        // The object is passed under the extra matching its type, as the editor's caller expects.
        startActivityForResult(new Intent(this, EditCatalogObjectActivity.class)
                .putExtra(mObject instanceof Trail ? EXTRA_TRAIL : EXTRA_PLACE, mObject), REQUEST_EDIT);
        return true;
    }

    /** After an edit, the trail as the platform now has it; the place the editor hands back. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edits that are cancelled or fail leave the screen as it is.
        if (requestCode != REQUEST_EDIT || resultCode != RESULT_OK) return;
        if (mObject instanceof Trail) {
            // A trail is re-read from the platform through onRequestSuccess; the listener is added
            // again for that answer.
            AppDataManager.instance().addListener(this);
            AppDataManager.instance().asyncTrailDetails(REQUEST_DETAILS, mObject.getID());
        } else {
            // A place is taken from the editor's result; this relies on the editor returning it
            // under EXTRA_PLACE.
            mObject = data.getParcelableExtra(EXTRA_PLACE);
            bind();
        }
    }

    private void bind() {
        setTitle(mObject.getTitle());
        // Without its own icon URL the object's default icon is loaded, and a type-specific
        // placeholder shows until then.
        String url = mObject.getIconUrl() != null ? mObject.getIconUrl() : mObject.getDefaultIconUrl();
        int placeholder = mObject instanceof Trail ? R.drawable.img_default_trail : R.drawable.img_default_poi;
        SmartPicasso.withContext(this).load(Uri.parse(url)).placeholder(placeholder).into((ImageView) findViewById(R.id.imgIcon));
        ((TextView) findViewById(R.id.txtTitle)).setText(mObject.getTitle());
        ((TextView) findViewById(R.id.txtRegion)).setText(mObject.getRegion());
        TextView author = findViewById(R.id.txtAuthorName);
        // Without a known author name the author line is cleared.
        author.setText(mObject.getAuthor() != null && mObject.getAuthor().getName() != null
                ? getString(R.string.word_by_author) + " " + mObject.getAuthor().getName() : null);
        FlowLayout stats = findViewById(R.id.flwStats);
        // bind runs again after details arrive and after edits, so old stats are cleared first.
        stats.removeAllViews();
        String description = null;
        if (mObject instanceof Trail) {
            Trail trail = (Trail) mObject;
            DistanceFormatter distance = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_AUTO);
            DistanceFormatter elevation = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_ELEVATION);
            if (trail.getDistance() != null) addStat(stats, R.drawable.ic_sort_length_24dp, distance.format(trail.getDistance()));
            if (trail.getMainDuration() != null) {
                // The main duration is multiplied by 60 before formatting: a value of 90 is passed
                // as 5400.
                addStat(stats, R.drawable.ic_sort_time_24dp, new DurationFormatter(DurationFormatter.STYLE_WORDS, Locale.getDefault()).format(trail.getMainDuration() * 60L));
            }
            if (trail.getAscent() != null) addStat(stats, R.drawable.ic_sort_den_pos_24dp, elevation.format(trail.getAscent()));
            if (trail.getDescent() != null) addStat(stats, R.drawable.ic_sort_den_neg_24dp, elevation.format(trail.getDescent()));
            if (trail.getDetails() != null) {
                description = trail.getDetails().getDescription();
                // The photo count appears only once details have arrived and list at least one
                // medium.
                if (!trail.getDetails().getMedia().isEmpty()) {
                    addStat(stats, R.drawable.ic_place_sity_black_24dp, getString(R.string.word_photos_count, trail.getDetails().getMedia().size()));
                }
            }
        } else if (mObject instanceof Place) {
            description = ((Place) mObject).getDescription();
        }
        ((TextView) findViewById(R.id.txtDescription)).setText(description);
        bindFollow();
    }

    private void addStat(FlowLayout stats, int icon, String text) {
        // Each stat is its own SmallStatView, sized to its content inside the flow layout.
        SmallStatView view = new SmallStatView(this);
        view.setData(getResources().getDrawable(icon), text);
        stats.addView(view, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDialogButtonClick(GLVDialog dialog, int buttonNumber) {
        // Only the dialog's download button acts; downloadTrailWithMap is a static call, so no
        // running service is looked up here.
        if (dialog.getDialogTag() == DIALOG_DOWNLOAD_TRAIL && buttonNumber == BUTTON_DOWNLOAD) {
            DataDownloadService.downloadTrailWithMap((Trail) mObject);
        }
    }

    @Override
    public void onDialogDismiss(GLVDialog dialog) {
    }

    @Override
    public void onRequestSuccess(DataManager origin, int requestCode, Object data) {
        // While a link is pending, AppDataManager is shared, so an answer is accepted only if its
        // ID matches the link and it is a Trail exactly when the link is "trails".
        if (requestCode == REQUEST_DETAILS && mObject == null) {
            // only the answer for the link's own trail or place
            AppUriResolver link = new AppUriResolver(getIntent().getData());
            if (!(data instanceof CatalogObject) || ((CatalogObject) data).getID() != link.getResolverID()
                    || (data instanceof Trail) != "trails".equals(link.getResolverType())) return;
            findViewById(R.id.prgDetails).setVisibility(View.GONE);
            mObject = (CatalogObject) data;
            // The object arrived late, so the map is created now and the menu rebuilt.
            show(true);
            invalidateOptionsMenu();
            return;
        }
        // Otherwise only a Trail with the same ID as the one shown is taken, for example fresh
        // details or a trail after an edit.
        if (requestCode != REQUEST_DETAILS || !(data instanceof Trail) || ((Trail) data).getID() != mObject.getID()) return;
        findViewById(R.id.prgDetails).setVisibility(View.GONE);
        mObject = (Trail) data;
        bind();
        // Redraws the line with the new data; mTrailOnMap exists because the object shown is
        // already a trail.
        mTrailOnMap.show((Trail) mObject);
    }

    @Override
    public void onRequestFailed(DataManager origin, int requestCode, Exception e) {
        // On failure only the spinner is hidden: a waiting link leaves an empty screen and a shown
        // object stays as it was.
        if (requestCode == REQUEST_DETAILS) findViewById(R.id.prgDetails).setVisibility(View.GONE);
    }

    @Override
    public void onRequestInfo(DataManager origin, int requestCode, Object data) {
    }

    /** A trail with a trace can be followed: the button starts and stops the tracker service. */
    private void bindFollow() {
        // The trace exists only once a trail's details are there, so the button stays hidden for
        // places and until details arrive.
        final Trace trace = mObject instanceof Trail && ((Trail) mObject).getDetails() != null ? ((Trail) mObject).getDetails().getTrace() : null;
        final Button button = findViewById(R.id.btnFollow);
        // A trace needs more than one segment to be followed.
        button.setVisibility(trace != null && trace.getSegments().size() > 1 ? View.VISIBLE : View.GONE);
        button.setText(isFollowing() ? R.string.following_stop : R.string.following_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at each click, because the service may have changed
                // since the label was set.
                boolean following = isFollowing();
                Intent intent = new Intent(CatalogObjectDetailsActivity.this, GPSTrackerService.class)
                        .setData(Uri.parse(following ? "belveria://tracker/stop" : "belveria://tracker/start"));
                // Both start and stop carry the coordinates of every segment in two parallel
                // arrays with matching indexes.
                double[] latitudes = new double[trace.getSegments().size()];
                double[] longitudes = new double[latitudes.length];
                for (int i = 0; i < latitudes.length; i++) {
                    latitudes[i] = trace.getSegments().get(i).getLatitude();
                    longitudes[i] = trace.getSegments().get(i).getLongitude();
                }
                startService(intent.putExtra(GPSTrackerService.EXTRA_LATITUDES, latitudes).putExtra(GPSTrackerService.EXTRA_LONGITUDES, longitudes));
                // The label is flipped at once, without waiting for the service.
                button.setText(following ? R.string.following_start : R.string.following_stop);
            }
        });
    }

    /**
     * Following means the tracker service is running and holds a following checker.
     */
    private boolean isFollowing() {
        GPSTrackerService tracker = (GPSTrackerService) ServiceRunner.getRunner(GPSTrackerService.class).getService();
        return tracker != null && tracker.getTrailFollowingChecker() != null;
    }
}
