/*
 * Shows a paged, pull-to-refresh list of trails or places: a catalog (online or offline) or the
 * user's own trail or place list, chosen by the creation arguments. Loads start from
 * refreshContent or the endless-scroll pager and go through runAsyncRequestAndRefresh, which sends
 * an AppDataManager request tagged with a fresh id kept in mCurrentRequest. onRequestSuccess and
 * onRequestFailed act only on the matching response, filling or extending the adapter or showing
 * the error view. Listeners are registered in onStart and removed in onStop, and row buttons pass
 * objects to DataDownloadService, whose events update per-row progress.
 */
package com.belveria.ui.screens.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.connectivity.FenvelinConnectivityManager;
import com.fenvelin.libs.data.DataManager;
import com.fenvelin.libs.data.DataManagerListener;
import com.fenvelin.libs.errors.GLVError;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;
import com.fenvelin.libs.service.BaseService;
import com.fenvelin.libs.service.ServiceEventListener;
import com.fenvelin.libs.service.ServiceRunner;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.ui.anim.NoFadeItemChangedItemAnimator;
import com.fenvelin.libs.ui.decoration.DividerItemDecoration;
import com.fenvelin.libs.ui.recyclerview.EndlessRecyclerView;
import com.fenvelin.libs.ui.views.BigErrorView;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.dialogs.DialogBuilder;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.belveria.R;
import com.belveria.connectivity.AppConnectivity;
import com.belveria.data.Filter;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.adapters.CatalogObjectRecyclerViewAdapter;
import com.belveria.data.api.FilterInfo;
import com.belveria.data.api.PageInfo;
import com.belveria.data.api.SortInfo;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.data.managers.AppDataManager;
import com.belveria.location.LocationReference;
import com.belveria.service.DataDownloadService;
import com.belveria.ui.ContextualActionWrapper;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;
import com.belveria.utils.AppUriBuilder;
import com.belveria.utils.GLVErrorUtils;

import java.util.ArrayList;

/**
 * Besides the fragment lifecycle, it receives data manager results, download service events and
 * location updates. All of them read and change the shared view fields and paging state declared
 * below.
 */
public class CatalogDataFragment extends Fragment implements ContextFragment, DataManagerListener, ServiceEventListener, LocationReference.LocationReferenceListener {

    /**
     * Argument keys written by the newInstance factories and read back in onCreate.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_OFFLINE = "offline";
    private static final String ARG_LIST = "list";
    private static final String ARG_RUN_AT_LAUNCH = "runAtLaunch";

    /**
     * Dialog id passed to every informational DialogBuilder here; no code in this class reads it
     * back.
     */
    private static final int DIALOG_DUMMY = -50;

    /**
     * Values for mType; they select which catalog request is sent and which success and failure
     * branches accept a response.
     */
    public static final int TYPE_TRAILS = 1;
    public static final int TYPE_PLACES = 2;

    /**
     * Values for mListIndex. The two negative values select the user's own lists, and LIST_NONE
     * means the regular catalog picked by mType.
     */
    public static final int LIST_MY_TRAILS = -1;
    public static final int LIST_MY_PLACES = -2;
    public static final int LIST_NONE = 0;

    /**
     * Request id bases, one per thousand. A sent id is the base plus a random 0..99, so requestId
     * / 1000 still gives the kind of request (1, 2 or 3).
     */
    private static final int REQUEST_TRAILS = 1000;
    private static final int REQUEST_PLACES = 2000;
    private static final int REQUEST_LIST = 3000;

    /**
     * TYPE_TRAILS or TYPE_PLACES, taken from the arguments; it also picks the default sorter in
     * onCreate.
     */
    private int mType;
    /**
     * When true, catalog requests use the offline variants of the AppDataManager calls. The list
     * factory always stores false here.
     */
    private boolean mIsOffline;
    /**
     * LIST_NONE for catalog mode, otherwise one of the LIST_MY_ values.
     */
    private int mListIndex;
    private CoordinatorLayout clHome;
    private Snackbar mSnackBar = null;
    /**
     * Posts the deferred first request while no location reference exists. onLocationUpdate uses
     * it to cancel that request and run it early.
     */
    private Handler mOnLocationHandler = new Handler();
    /**
     * The deferred first-page request posted by refreshContent, or null. onLocationUpdate runs it
     * as soon as a location arrives and then sets this field back to null.
     */
    private Runnable mOnLocationRunnable = null;
    /**
     * Allows one automatic first load in onStart; it is cleared after the first onStart, so later
     * starts never reload on their own.
     */
    private boolean mRunAtLaunch = true;
    /**
     * Optional filter, turned into a FilterInfo on each request. It is only read when a request is
     * sent, so a new filter needs a refresh call to take effect.
     */
    private Filter mFilter = null;

    /**
     * Interaction callback
     */
    private OnFragmentInteractionListener mListener;

    /**
     * PageInfo is used to get the next page.
     */
    private PageInfo mPageInfo;

    /**
     * Sorter.
     */
    private SortInfo mSortInfo;

    /**
     * Large centered spinner, shown for first-page loads; isLoading reports its visibility.
     */
    CircularProgressView prgCircle;
    /**
     * List view whose pager asks for further pages as the user scrolls.
     */
    EndlessRecyclerView rcvData;
    /**
     * Pull-to-refresh container; each result or failure handler turns its spinner off.
     */
    SwipeRefreshLayout srlData;
    /**
     * Full-screen error or empty-state view, with a retry button that reloads the first page.
     */
    BigErrorView bevData;

    /**
     * Id of the latest request sent. Responses with any other id are ignored, so an older response
     * that arrives after a newer request was sent cannot overwrite the list.
     */
    private int mCurrentRequest;

    public CatalogDataFragment() {
        // Required empty public constructor
    }

    /**
     * Catalog-mode factory: the list index is fixed to LIST_NONE, so mType and isOffline choose
     * the request.
     */
    public static CatalogDataFragment newInstance(int type, boolean isOffline, boolean runAtLaunch) {
        CatalogDataFragment fragment = new CatalogDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_OFFLINE, isOffline);
        args.putInt(ARG_LIST, LIST_NONE);
        args.putBoolean(ARG_RUN_AT_LAUNCH, runAtLaunch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * List-mode factory: offline is always false, and the list value decides between the user's
     * trails and places when it is not LIST_NONE.
     */
    public static CatalogDataFragment newInstance(int type, int list, boolean runAtLaunch) {
        CatalogDataFragment fragment = new CatalogDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_OFFLINE, false);
        args.putInt(ARG_LIST, list);
        args.putBoolean(ARG_RUN_AT_LAUNCH, runAtLaunch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their Java defaults: mType 0 matches no type, and
        // mRunAtLaunch keeps true.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
            mIsOffline = getArguments().getBoolean(ARG_OFFLINE);
            mRunAtLaunch = getArguments().getBoolean(ARG_RUN_AT_LAUNCH);
            mListIndex = getArguments().getInt(ARG_LIST, LIST_NONE);
        }

        // A new paging state is built on every create, so a recreated fragment starts again from
        // the first page.
        mPageInfo = new PageInfo(10);

        // Default ordering depends on the type. Any other mType leaves mSortInfo null until
        // setSorter is called.
        if(mType == TYPE_TRAILS) {
            mSortInfo = SortInfo.PER_PROXIMITY_DEPART;
        }else if(mType == TYPE_PLACES) {
            mSortInfo = SortInfo.PER_PROXIMITY_LOCATION;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_operator_data, container, false);
        clHome = view.findViewById(R.id.coordinatorLayout);

        // Setup of recycler view.
        rcvData = view.findViewById(R.id.rcvData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcvData.setLayoutManager(layoutManager);
        rcvData.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        rcvData.setItemAnimator(new NoFadeItemChangedItemAnimator());
        // The pager drives endless scrolling. shouldLoad stops further pages after a later-page
        // failure has cancelled paging, or once the page number reaches the maximum reported by
        // PageInfo.
        rcvData.setPager(new EndlessRecyclerView.Pager() {
            @Override
            public boolean shouldLoad() {
                if (mPageInfo.isCancelled()) {
                    return false;
                }
                return mPageInfo.getPageNumber() < mPageInfo.getMaxPages();
            }

            @Override
            public void loadNextPage() {
                // Advance first, so that runAsyncRequestAndRefresh(false) requests the new page.
                // The success handler then sees a page number other than 1 and appends instead of
                // replacing.
                mPageInfo.nextPage();
                runAsyncRequestAndRefresh(false);
            }
        });

        // "Pull-to-refresh" widget.
        srlData = view.findViewById(R.id.srlData);
        srlData.setColorSchemeColors(App.getGlobalResources().getColor(R.color.colorAccent));
        // Pull-to-refresh reloads the first page directly, without the big spinner or the wait for
        // a location.
        srlData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefreshContent();
            }
        });

        // Add a listener on "big" error view to be notified when user tries to retry to load theses trails.
        bevData = view.findViewById(R.id.bevData);
        // Retry resets the views to the big loader and reloads from the first page.
        bevData.setOnRetryListener(new BigErrorView.OnRetryListener() {
            @Override
            public void onRetryClicked() {
                refreshContent(true, true);
            }
        });

        // First loading is a "big" loader in the middle of the view.
        prgCircle = view.findViewById(R.id.prgCircle);
        // The spinner is visible from creation, so isLoading is true until the first result or
        // failure hides it.
        prgCircle.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * The host activity must implement OnFragmentInteractionListener. Otherwise attach fails with
     * a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mListener.onFragmentAttached(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onFragmentDetached(this);
        }
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceRunner.getRunner(DataDownloadService.class).addServiceListener(this);
        LocationReference.instance().addListener(this);
        AppDataManager.instance().addListener(this);

        // Auto-load only when no adapter exists yet and the arguments asked for it. A fragment
        // created with runAtLaunch false shows the spinner until someone calls refreshContent or
        // clearAndForceRefreshContent.
        if(rcvData.getAdapter() == null && mRunAtLaunch) {
            refreshContent(false, true);
        }

        mRunAtLaunch = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceRunner.getRunner(DataDownloadService.class).removeServiceListener(this);
        LocationReference.instance().removeListener(this);
        AppDataManager.instance().removeListener(this);
    }

    public int getType() {
        return mType;
    }

    /**
     * Only stored here; the next request built in runAsyncRequestAndRefresh picks it up.
     */
    public void setFilter(Filter f) {
        mFilter = f;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Replaces the ordering for following requests; already loaded pages are not re-sorted.
     */
    public void setSorter(SortInfo s) {
        mSortInfo = s;
    }

    public SortInfo getSorter() {
        return mSortInfo;
    }

    /**
     * Starts a first-page load, optionally switching to the big-loader look. If no location
     * reference is known yet, the request is held back for up to 5 seconds or until
     * onLocationUpdate fires, whichever comes first.
     */
    @Override
    public void refreshContent(boolean forceRefresh, final boolean isFirstPage) {
        if(isFirstPage) {
            prgCircle.setVisibility(View.VISIBLE);
            rcvData.setVisibility(View.GONE);
            bevData.hide();
        }

        // Force the loading to stop to allow starting again.
        rcvData.setLoading(false);
        rcvData.setProgressView(R.layout.item_progress);

        // Without a location reference, wait for a location update (at most 5 seconds) before requesting.
        if(LocationReference.instance().getReference() == null && LocationReference.instance().getLocationReference() == 0) {
            mOnLocationRunnable = new Runnable() {
                @Override
                public void run() {
                    runAsyncRequestAndRefresh(true);
                }
            };
            // Posted after 5 * 1000 = 5000 ms; onLocationUpdate removes the callback and runs the
            // request early if a location arrives before then.
            mOnLocationHandler.postDelayed(mOnLocationRunnable, 5*1000);
        }else {
            runAsyncRequestAndRefresh(true);
        }
    }

    /**
     * Builds and sends the request for the current page. Each call makes a new id, so only the
     * latest call's response is displayed. With isFirstPage the page is reset, so the result
     * replaces the list instead of being appended.
     */
    private void runAsyncRequestAndRefresh(boolean isFirstPage) {

        if(isFirstPage) {
            // Reset current page if it is a first request.
            mPageInfo.firstPage();
        }

        // Requests are unfiltered unless a filter has been set.
        FilterInfo fi = FilterInfo.NONE;

        if(mFilter != null) {
            // Build the query filter from the current filter.
            fi = mFilter.buildForQueryFilter();
        }

        // Catalog mode picks online or offline trails or places from mType and mIsOffline. With an
        // mType matching neither constant nothing is sent and mCurrentRequest keeps its old value.
        if(mListIndex == LIST_NONE) {

            if (mType == CatalogDataFragment.TYPE_PLACES) {
                // Example: Math.random() = 0.4567 gives 456, and 456 % 100 = 56, so the id is
                // 2056. Then 2056 / 1000 = 2 routes the response to the places branch, and only a
                // response with exactly 2056 is accepted.
                mCurrentRequest = REQUEST_PLACES + ((int) (Math.random() * 1000) % 100);
                if(mIsOffline) {
                    AppDataManager.instance().asyncOfflinePlaces(mCurrentRequest, mPageInfo, mSortInfo, fi);
                }else {
                    AppDataManager.instance().asyncPlaces(mCurrentRequest, mPageInfo, mSortInfo, fi);
                }
            } else if (mType == CatalogDataFragment.TYPE_TRAILS) {
                mCurrentRequest = REQUEST_TRAILS + ((int) (Math.random() * 1000) % 100);
                if(mIsOffline) {
                    AppDataManager.instance().asyncOfflineTrails(mCurrentRequest, mPageInfo, mSortInfo, fi);
                }else {
                    AppDataManager.instance().asyncTrails(mCurrentRequest, mPageInfo, mSortInfo, fi);
                }
            }
        }else {
            if(mListIndex == LIST_MY_TRAILS) {
                // Both user lists share the REQUEST_LIST base, so one success branch handles both
                // and tells trails from places per row by instance type.
                mCurrentRequest = REQUEST_LIST + ((int) ((Math.random() * 1000) % 100));
                AppDataManager.instance().asyncMyTrails(mCurrentRequest, mPageInfo, mSortInfo, fi);
            }else if(mListIndex == LIST_MY_PLACES) {
                mCurrentRequest = REQUEST_LIST + ((int) ((Math.random() * 1000) % 100));
                AppDataManager.instance().asyncMyPlaces(mCurrentRequest, mPageInfo, mSortInfo, fi);
            }
        }
    }

    /**
     * Used by pull-to-refresh: the first page is reloaded while the current rows stay on screen
     * until the result replaces them.
     */
    private void forceRefreshContent() {
        runAsyncRequestAndRefresh(true);
    }

    /**
     * Public reload for callers such as a filter or sort change. It hides the list behind the big
     * spinner and skips the location wait that refreshContent may add.
     */
    public void clearAndForceRefreshContent() {
        rcvData.setVisibility(View.GONE);
        prgCircle.setVisibility(View.VISIBLE);
        bevData.hide();
        rcvData.setProgressView(R.layout.item_progress);
        runAsyncRequestAndRefresh(true);
    }

    @Override
    public void onRequestSuccess(final DataManager dataManager, final int requestId, Object result) {

        // Display nearest trails.
        if((requestId/1000) == (REQUEST_TRAILS / 1000) && mCurrentRequest == requestId && mType == TYPE_TRAILS) {
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.VISIBLE);
            bevData.hide();
            srlData.setRefreshing(false);
            final ArrayList t = (ArrayList) result;

            CatalogObjectRecyclerViewAdapter adapter;

            // The existing adapter is reused across pages so that appended items keep the scroll
            // position. A new adapter is created only for the first result.
            if(rcvData.getAdapter() != null) {
                adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            }else {
                adapter = new CatalogObjectRecyclerViewAdapter(getActivity(), t, true);
            }

            // Page 1 means a fresh load, set by firstPage in runAsyncRequestAndRefresh, so the
            // rows are replaced; any later page is appended.
            if(mPageInfo.getPageNumber() == 1) {
                adapter.setItems(t);
            }else {
                adapter.addItems(t);
            }

            // Listeners are set again for every page. Each one reads the clicked holder's object
            // at click time, so reinstalling them keeps no stale references.
            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder vh) {
                    // Show trail details...
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;

                    Intent intent = new Intent(getActivity(), CatalogObjectDetailsActivity.class);
                    // Trail details open through an app URI for the trails screen with the object
                    // id, and the trail object itself is passed as the "trail" extra.
                    intent.setData(new AppUriBuilder().screen("trails").object(holder.listObject.getID()).build());
                    intent.putExtra("trail", (Trail)holder.listObject);
                    startActivity(intent);
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }
            });

            adapter.setDownloadButtonListener(new CatalogObjectRecyclerViewAdapter.OnDownloadButtonClickListener() {
                @Override
                public void onDownload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runDownloadOfTrail((Trail)holder.listObject);
                }

                @Override
                public void onPurchase(RecyclerView.ViewHolder vh) {

                }

                @Override
                public void onOption(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }

                @Override
                public void onDelete(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runClearOfTrail((Trail)holder.listObject);
                }

                @Override
                public void onUpload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runUploadOfTrail((Trail)holder.listObject);
                }

                @Override
                public void onInfo(RecyclerView.ViewHolder vh) {

                }
            });

            // Swapping in the same adapter instance is harmless; for the first result it attaches
            // the adapter and keeps the existing views.
            rcvData.swapAdapter(adapter, false);
            // Clears the loading flag so the pager may ask for the next page again.
            rcvData.setLoading(false);

            // Checks the adapter's whole item list, not just this page, so an empty later page
            // leaves a non-empty list untouched.
            if(adapter.getItems().isEmpty()) {
                if(mIsOffline) {
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_trail_sity_black_24dp), getString(R.string.message_no_offline_trails));
                }else {
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_trail_sity_black_24dp), getString(R.string.message_no_nearest_trails));
                }
            }
        }

        // Display nearest places.
        if((requestId/1000) == (REQUEST_PLACES / 1000) && mCurrentRequest == requestId && mType == TYPE_PLACES) {
            // Same flow as the trail block, with place details, place downloads and place-specific
            // empty messages.
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.VISIBLE);
            bevData.hide();
            srlData.setRefreshing(false);
            final ArrayList p = (ArrayList) result;

            CatalogObjectRecyclerViewAdapter adapter;

            if(rcvData.getAdapter() != null) {
                adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            }else {
                adapter = new CatalogObjectRecyclerViewAdapter(getActivity(), p, true);
            }

            if(mPageInfo.getPageNumber() == 1) {
                adapter.setItems(p);
            }else {
                adapter.addItems(p);
            }

            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder vh) {
                    // Show place details...
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;

                    Intent intent = new Intent(getActivity(), CatalogObjectDetailsActivity.class);
                    intent.setData(new AppUriBuilder().screen("pois").object(holder.listObject.getID()).build());
                    intent.putExtra("place", (Place)holder.listObject);
                    startActivity(intent);
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }
            });

            adapter.setDownloadButtonListener(new CatalogObjectRecyclerViewAdapter.OnDownloadButtonClickListener() {
                @Override
                public void onDownload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runDownloadOfPlace((Place)holder.listObject);
                }

                @Override
                public void onPurchase(RecyclerView.ViewHolder vh) {

                }

                @Override
                public void onOption(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }

                @Override
                public void onDelete(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runClearOfPlace((Place)holder.listObject);
                }

                @Override
                public void onUpload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runUploadOfPlace((Place)holder.listObject);
                }

                @Override
                public void onInfo(RecyclerView.ViewHolder vh) {

                }
            });

            rcvData.swapAdapter(adapter, false);
            rcvData.setLoading(false);

            if(adapter.getItems().isEmpty()) {
                if(mIsOffline) {
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_black_48dp), getString(R.string.message_no_offline_places));
                }else {
                    // Online places with no results show only the icon, with an empty message
                    // string.
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_black_48dp), "");
                }
            }
        }

        // Display user lists.
        if((requestId/1000) == (REQUEST_LIST / 1000) && mCurrentRequest == requestId) {
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.VISIBLE);
            bevData.hide();
            srlData.setRefreshing(false);
            final ArrayList objects = (ArrayList) result;

            CatalogObjectRecyclerViewAdapter adapter;

            if(rcvData.getAdapter() != null) {
                adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            }else {
                // The third argument is false here, while the catalog blocks pass true; the
                // adapter's handling of this flag is defined in CatalogObjectRecyclerViewAdapter.
                adapter = new CatalogObjectRecyclerViewAdapter(getActivity(), objects, false);
            }

            if(mPageInfo.getPageNumber() == 1) {
                adapter.setItems(objects);
            }else {
                adapter.addItems(objects);
            }

            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder vh) {
                    // Show trail or place details...
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;

                    if(holder.listObject instanceof Trail) {
                        Intent intent = new Intent(getActivity(), CatalogObjectDetailsActivity.class);
                        intent.setData(Uri.parse("trail://" + holder.listObject.getID()));
                        intent.putExtra("trail", (Trail)holder.listObject);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), CatalogObjectDetailsActivity.class);
                        intent.setData(Uri.parse("place://" + holder.listObject.getID()));
                        intent.putExtra("place", (Place)holder.listObject);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder)vh;
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }
            });

            adapter.setDownloadButtonListener(new CatalogObjectRecyclerViewAdapter.OnDownloadButtonClickListener() {
                @Override
                public void onDownload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    // Picks the trail or place download path per row, using the same instanceof
                    // test as the click handler.
                    if(holder.listObject instanceof Trail) runDownloadOfTrail((Trail)holder.listObject); else runDownloadOfPlace((Place)holder.listObject);
                }

                @Override
                public void onPurchase(RecyclerView.ViewHolder vh) {
                }

                @Override
                public void onOption(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }

                @Override
                public void onDelete(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    if(holder.listObject instanceof Trail) runClearOfTrail((Trail)holder.listObject); else runClearOfPlace((Place)holder.listObject);
                }

                @Override
                public void onUpload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    if(holder.listObject instanceof Trail) runUploadOfTrail((Trail)holder.listObject); else runUploadOfPlace((Place)holder.listObject);
                }

                @Override
                public void onInfo(RecyclerView.ViewHolder vh) {
                }
            });

            rcvData.swapAdapter(adapter, false);
            rcvData.setLoading(false);

            if(adapter.getItems().isEmpty()) {
                // The message depends on which user list is shown. Any index other than the two
                // known lists gets the generic empty-list text.
                if(mListIndex == LIST_NONE) {
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_black_48dp), getString(R.string.message_empty_catalog));
                }else if(mListIndex == LIST_MY_TRAILS) {
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_trail_sity_black_24dp), getString(R.string.message_no_trails_in_account));
                }else if(mListIndex == LIST_MY_PLACES) {
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_sity_black_24dp), getString(R.string.message_no_places_in_account));
                }else {
                    // Unknown list.
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_black_48dp), getString(R.string.message_empty_list));
                }
            }
        }
    }

    @Override
    public void onRequestFailed(final DataManager dataManager, final int requestId, final Exception e) {

        // Handled error for get nearest trails.
        if((requestId/1000) == (REQUEST_TRAILS / 1000) && mCurrentRequest == requestId && mType == TYPE_TRAILS) {
            prgCircle.setVisibility(View.GONE);
            srlData.setRefreshing(false);
            if(mPageInfo.getPageNumber() == 1) {
                rcvData.setVisibility(View.GONE);
                // Wraps the raw exception into a GLVError so the big error view can display it.
                GLVError error = GLVErrorUtils.encapsulate(e);
                bevData.setError(error, true);
            }else {
                // Marks paging as cancelled so that shouldLoad returns false from now on.
                mPageInfo.setCancelled(true);
            }
        }

        // Handled error for get nearest places.
        if((requestId/1000) == (REQUEST_PLACES / 1000) && mCurrentRequest == requestId && mType == TYPE_PLACES) {
            prgCircle.setVisibility(View.GONE);
            srlData.setRefreshing(false);
            if(mPageInfo.getPageNumber() == 1) {
                rcvData.setVisibility(View.GONE);
                GLVError error = GLVErrorUtils.encapsulate(e);
                bevData.setError(error, true);
            }else {
                mPageInfo.setCancelled(true);
            }
        }

        // Handled error for get user lists.
        if((requestId/1000) == (REQUEST_LIST / 1000) && mCurrentRequest == requestId) {
            prgCircle.setVisibility(View.GONE);
            srlData.setRefreshing(false);
            if(mPageInfo.getPageNumber() == 1) {
                rcvData.setVisibility(View.GONE);
                GLVError error = GLVErrorUtils.encapsulate(e);
                bevData.setError(error, true);
            }else {
                mPageInfo.setCancelled(true);
            }
        }
    }

    @Override
    public void onRequestInfo(DataManager dataManager, int requestId, Object data) {
        if(dataManager instanceof AppDataManager) {

            if(requestId == REQUEST_PLACES && mType == TYPE_PLACES || requestId == REQUEST_TRAILS && mType == TYPE_TRAILS) {
                displayNoLocationWarning();
            }
        }
    }

    @Override
    public void onEvent(int eventId, final Object data) {

        if(eventId == DataDownloadService.EVENT_STORE_TRAIL_SUCCEEDED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_TRAIL_SUCCEEDED");

            // Check if adapter exists.
            if(rcvData.getAdapter() == null) {
                return;
            }

            // Store events are forwarded to the UI thread. The runnable reads the adapter again
            // when it runs instead of capturing it here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress("trail://" + ((int)data), ObjectIndex.STATE_STORED);
                }
            });

        }else if(eventId == DataDownloadService.EVENT_STORE_PLACE_SUCCEEDED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PLACE_SUCCEEDED");

            // Check if adapter exists.
            if(rcvData.getAdapter() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress("place://" + ((int)data), ObjectIndex.STATE_STORED);
                }
            });

        }else if(eventId == DataDownloadService.EVENT_STORE_PROGRESS_UPDATED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PROGRESS_UPDATED");
            // Progress events carry a Bundle. The "address" string identifies the row, and the
            // "progress" int is passed as the new state or progress value.
            final Bundle bundle = (Bundle) data;
            GLog.v("CommunityDataFragment", "address: " + bundle.getString("address"));
            GLog.v("CommunityDataFragment", "progress: " + bundle.getInt("progress"));

            // Check if adapter exists.
            if(rcvData.getAdapter() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(bundle.getString("address"), bundle.getInt("progress"));
                }
            });

        }else if(eventId == DataDownloadService.EVENT_STORE_PROGRESS_ERROR) {
            // Error.
            GLog.v("CommunityDataFragment", "EVENT_STORE_PROGRESS_ERROR");
            // Error events use the same Bundle layout as progress events and pass its values to
            // the adapter unchanged.
            final Bundle bundle = (Bundle) data;
            GLog.v("CommunityDataFragment", "address: " + bundle.getString("address"));
            GLog.v("CommunityDataFragment", "progress: " + bundle.getInt("progress"));

            // Check if adapter exists.
            if(rcvData.getAdapter() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(bundle.getString("address"), bundle.getInt("progress"));
                }
            });

        }else if(eventId == DataDownloadService.EVENT_CLEAR_TRAIL_SUCCEEDED) {
            // Clear events deliver the removed Trail or Place object itself, and the row is marked
            // as not stored. Unlike store events, this is not posted to the UI thread.
            CatalogObjectRecyclerViewAdapter adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            if(adapter != null) {
                adapter.updateProgress("trail://" + ((Trail)data).getID(), ObjectIndex.STATE_NOT_STORED);
            }
        }else if(eventId == DataDownloadService.EVENT_CLEAR_PLACE_SUCCEEDED) {
            CatalogObjectRecyclerViewAdapter adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            if(adapter != null) {
                adapter.updateProgress("place://" + ((Place)data).getID(), ObjectIndex.STATE_NOT_STORED);
            }
        }else if(eventId == DataDownloadService.EVENT_CLEAR_FAILED) {
            // Inform of error.
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setTitle(R.string.error_unable_to_delete)
                    .setCaption(R.string.dialog_caption_delete_trails_of_places_before)
                    .setButtons(new int[] { android.R.string.ok });
            // Failed removals are reported with a dialog only; no row state changes.
            db.build();
        }else if(eventId == DataDownloadService.EVENT_STORE_TRAIL_FAILED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_TRAIL_FAILED");
            // Failure events carry the id as a Long, unlike success events, which carry an int.
            final String address = "trail://" + ((Long)data).longValue();

            // Check if adapter exists.
            if(rcvData.getAdapter() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(address.toString(), ObjectIndex.STATE_DOWNLOAD_FAILED);
                }
            });

        }else if(eventId == DataDownloadService.EVENT_STORE_PLACE_FAILED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PLACE_FAILED");
            final String address = "place://" + ((Long)data).longValue();

            // Check if adapter exists.
            if(rcvData.getAdapter() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(address.toString(), ObjectIndex.STATE_DOWNLOAD_FAILED);
                }
            });

        }
    }

    @Override
    public void onServiceConnected(BaseService service) {

    }

    @Override
    public void onServiceDisconnected() {

    }

    private void displayNoLocationWarning() {
    }

    @Override
    public void onLocationReferenceChanged(int location) {
    }

    @Override
    public void onLocationUpdate(Location location) {
        // Set distance to all trails...

        if(rcvData.getAdapter() != null) {
            rcvData.getAdapter().notifyDataSetChanged();
        }

        // The handler callback is removed and the field cleared, so this branch runs only once for
        // each deferral that refreshContent sets up.
        if(mOnLocationRunnable != null) {
            mOnLocationHandler.removeCallbacks(mOnLocationRunnable);
            mOnLocationRunnable = null;
            runAsyncRequestAndRefresh(true);
        }
    }

    /**
     * Checks basic connectivity and then connection quality, with a dialog for each failure. Once
     * the service is bound it either retries a failed download or queues a new one, depending on
     * the trail's stored state.
     */
    private void runDownloadOfTrail(final Trail t) {
        if(!FenvelinConnectivityManager.getInstance().isConnectionEnabled() ) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        if(!AppConnectivity.instance().hasSufficientConnection()) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        // The service is not bound yet, so the same call is posted again every 50 ms until
        // getService returns an instance. There is no limit on the number of attempts.
        if(s == null) {
            // Delay a bit to allow service binding.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runDownloadOfTrail(t);
                }
            }, 50);
        }else {
            // The stored state is looked up under the "trail" kind with the id narrowed to int.
            // Only STATE_DOWNLOAD_FAILED leads to a retry; every other state queues a normal
            // download.
            int state = DatabaseHelper.getDataDatabase().getObjectState("trail", (int) t.getID());
            if(state == ObjectIndex.STATE_DOWNLOAD_FAILED) {
                s.retryTrailToDownloads(t);
            }else {
                s.addTrailToDownloads(t);
            }
        }
    }

    /**
     * Same flow as runDownloadOfTrail, using the "place" state and the service's place queue
     * methods.
     */
    private void runDownloadOfPlace(final Place p) {
        if(!FenvelinConnectivityManager.getInstance().isConnectionEnabled() ) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        if(!AppConnectivity.instance().hasSufficientConnection()) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        if(s == null) {
            // Delay a bit to allow service binding.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runDownloadOfPlace(p);
                }
            }, 50);
        }else {
            int state = DatabaseHelper.getDataDatabase().getObjectState("place", (int) p.getID());
            if(state == ObjectIndex.STATE_DOWNLOAD_FAILED) {
                s.retryPlaceToDownloads(p);
            }else {
                s.addPlaceToDownloads(p);
            }
        }
    }

    /**
     * Same checks and service wait as the download path. If the stored state is in the
     * upload-waiting range (above STATE_UPLOAD_FAILED, up to STATE_UPLOAD_WAITING) or waits for a
     * media upload, the service's lookup is started; any other state retries the trail upload.
     */
    private void runUploadOfTrail(final Trail t) {
        if(!FenvelinConnectivityManager.getInstance().isConnectionEnabled() ) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        if(!AppConnectivity.instance().hasSufficientConnection()) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        if(s == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runUploadOfTrail(t);
                }
            }, 50);
        }else {
            int state = DatabaseHelper.getDataDatabase().getObjectState("trail", (int) t.getID());
            if(((state <= ObjectIndex.STATE_UPLOAD_WAITING) && (state > ObjectIndex.STATE_UPLOAD_FAILED)) || ObjectIndex.isWaitingForMediaUpload(state)) {
                s.startLookupExec();
            }else {
                s.retryTrailToUploads(t);
            }
        }
    }

    /**
     * Same checks and service wait as runUploadOfTrail, but only STATE_UPLOAD_INTERRUPTED triggers
     * a retry; every other state adds the place to the upload queue.
     */
    private void runUploadOfPlace(final Place p) {
        if(!FenvelinConnectivityManager.getInstance().isConnectionEnabled() ) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        if(!AppConnectivity.instance().hasSufficientConnection()) {
            DialogBuilder db = new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{android.R.string.ok});
            db.build();
            return;
        }

        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        if(s == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runUploadOfPlace(p);
                }
            }, 50);
        }else {
            int state = DatabaseHelper.getDataDatabase().getObjectState("place", (int) p.getID());
            if(state == ObjectIndex.STATE_UPLOAD_INTERRUPTED) {
                s.retryPlaceToUploads(p);
            }else {
                s.addPlaceToUploads(p);
            }
        }
    }

    /**
     * Removal needs no connectivity check, only a bound service. Completion comes back as
     * EVENT_CLEAR_TRAIL_SUCCEEDED or EVENT_CLEAR_FAILED in onEvent.
     */
    public void runClearOfTrail(final Trail t) {
        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        if(s == null) {
            // Delay a bit to allow service binding.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runClearOfTrail(t);
                }
            }, 50);
        }else {
            s.removeTrailToDownloads(t, true);
        }
    }

    /**
     * Same wait-for-service pattern as runClearOfTrail; the service reports the result through the
     * place clear events.
     */
    public void runClearOfPlace(final Place p) {
        DataDownloadService s = (DataDownloadService) ServiceRunner.getRunner(DataDownloadService.class).getService();
        if(s == null) {
            // Delay a bit to allow service binding.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runClearOfPlace(p);
                }
            }, 50);
        }else {
            s.removePlaceToDownloads(p);
        }
    }

    /**
     * Redraws the existing rows without reloading data. This is a no-op before the view exists or
     * before the first result has set an adapter.
     */
    public void updateRecyclerView() {
        if(rcvData != null && rcvData.getAdapter() != null) {
            rcvData.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reports only the big first-page spinner. Pull-to-refresh loads and loads of later pages
     * leave it hidden and so report false.
     */
    public boolean isLoading() {
        return (prgCircle.getVisibility() == View.VISIBLE);
    }

}
