package com.belveria.ui.screens;

import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.belveria.R;
import com.belveria.data.Filter;
import com.belveria.data.api.SortInfo;
import com.belveria.data.filters.FilterCriteriaElement;
import com.belveria.data.filters.FilterCriteriaElementLength;
import com.belveria.data.filters.FilterCriteriaElementProximity;
import com.belveria.data.filters.FilterCriteriaElementRating;
import com.belveria.location.LocationReference;
import com.belveria.ui.screens.fragments.CatalogDataFragment;
import com.belveria.ui.screens.fragments.ContextDataFragment;
import com.belveria.ui.screens.fragments.ContextFragment;
import com.fenvelin.belveria.entities.Folders;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A screen hosting data fragments: it follows them as they attach and detach, and one that asks for
 * it ("event://forceRefresh", its pull-to-refresh) reloads its content. Its menu sorts and filters
 * the list of the tab in view, which then reloads.
 */
public abstract class ContextFragmentHostActivity extends AppCompatActivity implements OnFragmentInteractionListener, ContextFragmentHost {

    /** The sorts a list may offer, with their names; a list offers those valid for its objects. */
    private static final SortInfo[] SORTS = {SortInfo.ALPHABETIC_LOCALIZED, SortInfo.ALPHABETIC, SortInfo.PER_PROXIMITY_DEPART,
            SortInfo.PER_PROXIMITY_LOCATION, SortInfo.PER_DATE, SortInfo.PER_LENGTH, SortInfo.PER_MAIN_DURATION, SortInfo.PER_RATING};
    private static final int[] SORT_NAMES = {R.string.sort_alphabetic, R.string.sort_alphabetic, R.string.sort_distance,
            R.string.sort_distance, R.string.sort_date, R.string.sort_length, R.string.sort_duration, R.string.sort_rating};

    /** The filter's values: within 10 km, up to 10 km long, rated 4 and more. */
    private static final int FILTER_RADIUS = 10000;
    private static final int FILTER_MAX_LENGTH = 10000;
    private static final float FILTER_MIN_RATING = 4;

    private final ArrayList<ContextFragment> mDataFragments = new ArrayList<>();
    /** The filter set on each list through the menu. */
    private final HashMap<Fragment, Filter> mFilters = new HashMap<>();

    @Override
    public void addDataFragment(ContextFragment fragment) {
        mDataFragments.add(fragment);
    }

    @Override
    public void removeDataFragment(ContextFragment fragment) {
        mDataFragments.remove(fragment);
        mFilters.remove(fragment);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof ContextFragment) addDataFragment((ContextFragment) fragment);
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        if (fragment instanceof ContextFragment) removeDataFragment((ContextFragment) fragment);
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, Uri event, Object data) {
        if ("event://forceRefresh".equals(event.toString()) && mDataFragments.contains(fragment)) {
            ((ContextFragment) fragment).refreshContent(true, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_sort, Menu.NONE, R.string.action_sort);
        menu.add(Menu.NONE, R.id.menu_filter, Menu.NONE, R.string.action_filter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment list = dataFragmentInView();
        if (list != null && item.getItemId() == R.id.menu_sort) {
            showSorts(list);
            return true;
        }
        if (list != null && item.getItemId() == R.id.menu_filter) {
            showFilter(list);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The data fragment of the tab in view: the pager shows the menu of that one only. */
    private Fragment dataFragmentInView() {
        for (ContextFragment fragment : mDataFragments) {
            if (((Fragment) fragment).isMenuVisible() && ((Fragment) fragment).getView() != null) return (Fragment) fragment;
        }
        return null;
    }

    private static int typeOf(Fragment list) {
        return list instanceof CatalogDataFragment ? ((CatalogDataFragment) list).getType() : ((ContextDataFragment) list).getType();
    }

    /** The sorts valid for the list's objects; choosing one reloads the list. */
    private void showSorts(final Fragment list) {
        int type = typeOf(list);
        Class objects = type == ContextDataFragment.TYPE_TRAILS ? Trails.class : type == ContextDataFragment.TYPE_PLACES ? Pois.class : Folders.class;
        SortInfo current = list instanceof CatalogDataFragment ? ((CatalogDataFragment) list).getSorter() : ((ContextDataFragment) list).getSorter();
        final ArrayList<SortInfo> sorts = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < SORTS.length; i++) {
            if (!SORTS[i].isValidForObject(objects)) continue;
            sorts.add(SORTS[i]);
            names.add(getString(SORT_NAMES[i]));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_sort)
                .setSingleChoiceItems(names.toArray(new String[0]), sorts.indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (list instanceof CatalogDataFragment) {
                            ((CatalogDataFragment) list).setSorter(sorts.get(which));
                            ((CatalogDataFragment) list).clearAndForceRefreshContent();
                        } else {
                            ((ContextDataFragment) list).setSorter(sorts.get(which));
                            ((ContextDataFragment) list).clearAndForceRefreshContent();
                        }
                    }
                })
                .show();
    }

    /**
     * The list's criteria elements, each with its own view (as set earlier on the list, else one
     * of each kind the list's objects take); once the dialog closes, the list takes the enabled ones
     * and reloads.
     */
    private void showFilter(final Fragment list) {
        Filter kept = mFilters.get(list);
        if (kept == null) {
            kept = new Filter();
            for (FilterCriteriaElement element : filterElements(typeOf(list))) kept.addElement(element);
            mFilters.put(list, kept);
        }
        final Filter filter = kept;
        if (filter.getElements().isEmpty()) {
            new AlertDialog.Builder(this).setMessage(R.string.message_no_filter).setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        LinearLayout views = new LinearLayout(this);
        views.setOrientation(LinearLayout.VERTICAL);
        for (FilterCriteriaElement element : filter.getElements()) views.addView(element.buildFilterView(this));
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_filter)
                .setView(views)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (list instanceof CatalogDataFragment) {
                            ((CatalogDataFragment) list).setFilter(filter);
                            ((CatalogDataFragment) list).clearAndForceRefreshContent();
                        } else {
                            ((ContextDataFragment) list).setFilter(filter.buildForQueryFilter());
                            ((ContextDataFragment) list).clearAndForceRefreshContent();
                        }
                    }
                })
                .show();
    }

    /**
     * One criteria element of each kind the objects take whose values the app has: around the
     * position, the length (trails) and the rating; off until the user turns them on. Lists of
     * lists take none.
     */
    private static ArrayList<FilterCriteriaElement> filterElements(int type) {
        ArrayList<FilterCriteriaElement> elements = new ArrayList<>();
        if (type != ContextDataFragment.TYPE_TRAILS && type != ContextDataFragment.TYPE_PLACES) return elements;
        Location position = LocationReference.instance().getReference();
        if (position != null) {
            elements.add(new FilterCriteriaElementProximity(type == ContextDataFragment.TYPE_TRAILS ? "depart" : "location",
                    position.getLatitude(), position.getLongitude(), FILTER_RADIUS));
        }
        if (type == ContextDataFragment.TYPE_TRAILS) elements.add(new FilterCriteriaElementLength(0, FILTER_MAX_LENGTH));
        elements.add(new FilterCriteriaElementRating(FILTER_MIN_RATING));
        return elements;
    }
}
