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
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.User;
import com.belveria.data.UserAuth;
import com.belveria.data.adapters.CatalogObjectRecyclerViewAdapter;
import com.belveria.data.adapters.FolderRecyclerViewAdapter;
import com.belveria.data.adapters.QueryableAdapter;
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
import com.belveria.ui.screens.FolderActivity;
import com.belveria.utils.AppUriResolver;
import com.belveria.utils.GLVErrorUtils;

import java.util.ArrayList;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach enforces. The
 * three listener registrations are live only between onStart and onStop, so callbacks that touch
 * views assume onCreateView has already run.
 */
public class ContextDataFragment extends Fragment implements ContextFragment, DataManagerListener, ServiceEventListener, LocationReference.LocationReferenceListener {

    /**
     * Values of mType passed to newInstance; 0 means no type has been read yet, which getType
     * treats as not loaded.
     */
    public static final int TYPE_TRAILS = 1;
    public static final int TYPE_PLACES = 2;
    public static final int TYPE_LISTS = 3;

    /**
     * Bundle keys written by newInstance and read back in onCreate and getType.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_CONTEXT = "context";
    private static final String ARG_FILTER = "fi";

    /**
     * Host activity, cast in onAttach and cleared in onDetach; swipe-to-refresh and the
     * folder-owner checks in the row menus go through it.
     */
    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout clHome;
    private EndlessRecyclerView rcvData;
    private SwipeRefreshLayout srlData;
    private BigErrorView bevData;
    private Snackbar mSnackBar = null;
    private CircularProgressView prgCircle;

    /**
     * Context URI whose host selects the request family in runAsyncRequestAndRefresh and whose
     * path, minus its leading slash, gives mDataID.
     */
    private Uri mContext;
    /**
     * Id of the community, user or folder; under the users host, -1 selects the signed-in user's
     * own data. Also compared against the dataID of Bundle responses.
     */
    private long mDataID;
    private int mType;

    /**
     * Paging cursor shared by the endless pager, which advances it, and by refreshes, which reset
     * it to the first page; onRequestSuccess reads its page number to choose between replacing and
     * appending items.
     */
    private PageInfo mPageInfo;
    private SortInfo mSortInfo;
    private FilterInfo mFilterInfo;
    /**
     * Request IDs passed to AppDataManager. Each result handler matches on these and then also
     * checks mType and, for Bundle results, the dataID, so a response meant for another list type
     * or context is ignored.
     */
    private static final int REQUEST_TRAILS_FOR_CONTEXT = 3;
    private static final int REQUEST_OPERATOR_DETAILS = 2;
    private static final int REQUEST_PLACES_FOR_CONTEXT = 4;
    private static final int REQUEST_FOLDERS_FOR_CONTEXT = 56;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread creating
     * the fragment. It holds the deferred first load that refreshContent posts while no location
     * is known. mOnLocationRunnable is non-null once that load has been posted, which is how
     * onLocationUpdate finds it.
     */
    private Handler mOnLocationHandler = new Handler();
    private Runnable mOnLocationRunnable = null;

    /**
     * Dialog id passed to every DialogBuilder call in this class.
     */
    private static final int DIALOG_DUMMY = -50;

    /**
     * The context URI is stored as a string and parsed back in onCreate, so its path must be a
     * slash followed by a number. A null filter is accepted but leaves the list unloaded, since
     * runAsyncRequestAndRefresh returns early without one.
     */
    public static ContextDataFragment newInstance(int type, Uri context, FilterInfo fi) {
        ContextDataFragment fragment = new ContextDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_CONTEXT, context.toString());
        args.putParcelable(ARG_FILTER, fi);
        fragment.setArguments(args);
        return fragment;
    }

    public ContextDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays 0 and mContext stays null, so none of the sort branches
        // below match.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
            mContext = Uri.parse(getArguments().getString(ARG_CONTEXT));
            // Drops the leading slash and parses the rest: a path of /42 gives 42 and /-1 gives
            // -1. Any other path shape makes parseLong throw NumberFormatException.
            mDataID = Long.parseLong(mContext.getPath().substring(1));
            mFilterInfo = getArguments().getParcelable(ARG_FILTER);
        }

        //pre-init data
        mPageInfo = new PageInfo(10);

        //set sorter depending on the type and the passed context
        if (mType == TYPE_TRAILS) {
            // Trails listed for the signed-in user's own id are sorted by date. Any other context,
            // or no signed-in user at all, gets the proximity sort.
            AppUriResolver resolver = new AppUriResolver(mContext);
            if(UserAuth.authenticatedUser() != null &&
                    resolver.getResolverType().equals("users") && resolver.getResolverID() == UserAuth.authenticatedUser().getID()){
                mSortInfo = SortInfo.PER_DATE;
            } else {
                mSortInfo = SortInfo.PER_PROXIMITY_DEPART;
            }

        } else if (mType == TYPE_PLACES) {
            // Same rule as for trails, but the fallback is the location-based proximity sort.
            AppUriResolver resolver = new AppUriResolver(mContext);
            if(UserAuth.authenticatedUser() != null &&
                    resolver.getResolverType().equals("users") && resolver.getResolverID() == UserAuth.authenticatedUser().getID()){
                mSortInfo = SortInfo.PER_DATE;
            } else {
                mSortInfo = SortInfo.PER_PROXIMITY_LOCATION;
            }

        } else if (mType == TYPE_LISTS) {
            // Folder lists are alphabetic whatever the context.
            mSortInfo = SortInfo.ALPHABETIC;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The spinner starts visible, so the screen shows progress until the first response or
        // failure hides it.
        View view = inflater.inflate(R.layout.fragment_operator_data, container, false);
        clHome = view.findViewById(R.id.coordinatorLayout);
        rcvData = view.findViewById(R.id.rcvData);
        // Vertical, non-reversed layout; the divider decoration and the no-fade item animator
        // apply to all three list types.
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcvData.setLayoutManager(llm);
        rcvData.setProgressView(R.layout.item_progress);
        rcvData.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        rcvData.setItemAnimator(new NoFadeItemChangedItemAnimator());
        // Drives endless scrolling: the list asks shouldLoad when the user nears the end and calls
        // loadNextPage if it returns true.
        rcvData.setPager(new EndlessRecyclerView.Pager() {
            @Override
            public boolean shouldLoad() {
                // Loads more only while the adapter holds fewer items than the total reported in
                // mPageInfo. With a total of 25 and 10 items per response, further pages load at
                // 10 and 20 items, and loading stops at 25 because 25 < 25 is false.
                return ((QueryableAdapter) rcvData.getAdapter()).getItems().size() < mPageInfo.getTotalResultsCount();
            }

            @Override
            public void loadNextPage() {
                // Advances the cursor first, then passes false so the page is not reset;
                // onRequestSuccess then appends, because the page number is no longer 1.
                mPageInfo.nextPage();
                runAsyncRequestAndRefresh(false);
            }
        });

        bevData = view.findViewById(R.id.bevData);
        bevData.setOnRetryListener(new BigErrorView.OnRetryListener() {
            @Override
            public void onRetryClicked() {
                // A retry is forced and shows the spinner, so it never waits for a location.
                refreshContent(true, true);
            }
        });
        prgCircle = view.findViewById(R.id.prgCircle);
        prgCircle.setVisibility(View.VISIBLE);

        srlData = view.findViewById(R.id.srlData);
        srlData.setColorSchemeColors(App.getGlobalResources().getColor(R.color.colorAccent));
        // srlData's refreshing indicator is cleared only in onRequestSuccess and onRequestFailed.
        srlData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // the host performs the actual refresh
                mListener.onFragmentInteraction(ContextDataFragment.this, Uri.parse("event://forceRefresh"), null);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnFragmentInteractionListener fails here with a
        // ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mListener.onFragmentAttached(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ContextDataFragmentHost");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guards against mListener never having been set.
        if (mListener != null) {
            mListener.onFragmentDetached(this);
        }
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        //register the listeners
        ServiceRunner.getRunner(DataDownloadService.class).addServiceListener(this);
        LocationReference.instance().addListener(this);
        AppDataManager.instance().addListener(this);

        // Only the first start loads; a later restart keeps the existing adapter and its items.
        // This load is not forced, so it may wait up to five seconds for a location.
        if (rcvData.getAdapter() == null) {
            refreshContent(false, true);
        }
    }

    @Override
    public void onStop() {
        // Removes exactly the three registrations made in onStart, so no data, location or service
        // callback reaches a stopped fragment through them.
        super.onStop();

        //unregister the listeners
        ServiceRunner.getRunner(DataDownloadService.class).removeServiceListener(this);
        LocationReference.instance().removeListener(this);
        AppDataManager.instance().removeListener(this);
    }

    /**
     * Only stores the sort; it takes effect on the next request and does not reload by itself.
     */
    public void setSorter(SortInfo si) {
        mSortInfo = si;
    }

    @Override
    public void refreshContent(boolean forced, boolean showProgress) {
        // With showProgress the spinner replaces the list and any error message; without it the
        // current list stays visible while the request runs.
        if (showProgress) {
            prgCircle.setVisibility(View.VISIBLE);
            rcvData.setVisibility(View.GONE);
            bevData.hide();
        }
        if (!forced) {
            // Loads at once when getReference returns an object or getLocationReference is
            // non-zero. Otherwise the first page is deferred five seconds, and onLocationUpdate
            // can start it sooner if a location arrives.
            if (LocationReference.instance().getReference() != null || LocationReference.instance().getLocationReference() != 0) {
                runAsyncRequestAndRefresh(true);
            } else {
                //wait for 5 seconds for a location
                mOnLocationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runAsyncRequestAndRefresh(true);
                    }
                };
                // Posted on mOnLocationHandler and kept in a field so onLocationUpdate can remove
                // it by reference.
                mOnLocationHandler.postDelayed(mOnLocationRunnable, 5000);
            }
        } else {
            //we do not wait if this is forced
            runAsyncRequestAndRefresh(true);
        }
    }

    private void runAsyncRequestAndRefresh(boolean refresh) {
        // A refresh restarts from the first page, which makes onRequestSuccess replace the
        // adapter's items instead of appending.
        if (refresh) {
            mPageInfo.firstPage();
        }

        // With no filter no request is sent, so a spinner shown by refreshContent stays until a
        // filter is set and another load runs.
        if (mFilterInfo == null) return;

        // Dispatch is by list type, then by context host, and the id is narrowed to int for the
        // calls that take one. Hosts other than those checked, and folder lists under communities
        // or folders, send no request.
        if (mType == TYPE_PLACES) {
            if (mContext.getHost().equals("communities")) {
                AppDataManager.instance().asyncPlacesOfCommunity(REQUEST_PLACES_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
            } else if (mContext.getHost().equals("users")) {
                // -1 selects the signed-in user's own places rather than those of a given user.
                if(mDataID == -1){
                    AppDataManager.instance().asyncMyPlaces(REQUEST_PLACES_FOR_CONTEXT, mPageInfo, mSortInfo, mFilterInfo);
                } else {
                    AppDataManager.instance().asyncPlacesOfUser(REQUEST_PLACES_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
                }
            } else if (mContext.getHost().equals("folders")) {
                AppDataManager.instance().asyncPlacesOfFolder(REQUEST_PLACES_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
            }
        } else if (mType == TYPE_TRAILS) {
            if (mContext.getHost().equals("communities")) {
                AppDataManager.instance().asyncTrailsOfCommunity(REQUEST_TRAILS_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
            } else if (mContext.getHost().equals("users")) {
                // Same -1 rule as for places, selecting the signed-in user's own trails.
                if(mDataID == -1){
                    AppDataManager.instance().asyncMyTrails(REQUEST_TRAILS_FOR_CONTEXT, mPageInfo, mSortInfo, mFilterInfo);
                } else {
                    AppDataManager.instance().asyncTrailsOfUser(REQUEST_TRAILS_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
                }
            } else if (mContext.getHost().equals("folders")) {
                AppDataManager.instance().asyncTrailsOfFolder(REQUEST_TRAILS_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
            }
        } else if (mType == TYPE_LISTS) {
            if (mContext.getHost().equals("communities")) {
                //lists of communities are not loaded
            } else if (mContext.getHost().equals("users")) {
                // Same -1 rule, selecting the signed-in user's own folders.
                if(mDataID == -1){
                    AppDataManager.instance().asyncMyFolders(REQUEST_FOLDERS_FOR_CONTEXT, mPageInfo, mSortInfo, mFilterInfo);
                } else {
                    AppDataManager.instance().asyncFoldersOfUser(REQUEST_FOLDERS_FOR_CONTEXT, (int) mDataID, mPageInfo, mSortInfo, mFilterInfo);
                }
            }
        }
    }

    /**
     * Three blocks, one per request ID. Each returns unless mType matches and, for a Bundle
     * result, unless the Bundle's dataID equals mDataID; a plain list result is taken without the
     * id check.
     */
    @Override
    public void onRequestSuccess(DataManager dm, int requestID, Object data) {
        if (requestID == REQUEST_PLACES_FOR_CONTEXT) {
            if (mType != TYPE_PLACES) return;
            ArrayList<Place> places;
            if (data instanceof Bundle) {
                // The dataID is read with getInt and compared to the long mDataID, so a response
                // for id 42 is dropped by a fragment whose context id is 7.
                if (mDataID != ((Bundle) data).getInt("dataID")) return;
                places = (ArrayList<Place>) ((Bundle) data).get("data");
            } else {
                places = (ArrayList<Place>) data;
            }

            //setup views
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.VISIBLE);
            bevData.hide();

            srlData.setRefreshing(false);
            CatalogObjectRecyclerViewAdapter adapter;
            boolean showFolderControls;
            // Folder controls are shown unless the host is users or communities, so folder
            // contexts get them. The flag is used only when a new adapter is built, so the first
            // response fixes it.
            showFolderControls = !mContext.getHost().equals("users") && !mContext.getHost().equals("communities");
            // The adapter is reused after the first response, so paging and refreshes keep one
            // instance. The cast holds because this fragment's mType never changes after onCreate,
            // so only this branch ever builds its adapter.
            if (rcvData.getAdapter() != null) {
                adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            } else {
                adapter = new CatalogObjectRecyclerViewAdapter(getActivity(), (ArrayList) places, showFolderControls);
            }
            // Page 1 replaces the items, as on a first load or a refresh; later pages from the
            // endless pager are appended.
            if (mPageInfo.getPageNumber() == 1) {
                adapter.setItems((ArrayList) places);
            } else {
                adapter.addItems(places);
            }
            // The click and button listeners are set again on every response, each time on the
            // adapter that is then swapped in.
            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder vh) {
                    // listObject is the catalog object bound to the row; it is cast to Place
                    // because this adapter was filled from the places request.
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;

                    Intent detail = new Intent(getActivity(), CatalogObjectDetailsActivity.class);
                    // Opens the details screen with a place URI built from the id and the Place
                    // itself as an extra.
                    detail.setData(Uri.parse("place://" + holder.listObject.getID()));
                    detail.putExtra("place", (Place) holder.listObject);

                    startActivity(detail);
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;

                    if (mListener instanceof FolderActivity) {
                        FolderActivity activity = (FolderActivity) mListener;
                        if (activity.getFolder() != null && activity.getFolder().getOwner() != null && activity.getFolder().getOwner() instanceof User) {
                            activity.getFolder().getOwner().getID();
                        }
                    }
                    // The long press opens the contextual dialog without a mode argument, unlike
                    // the option button below.
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject);
                }
            });
            adapter.setDownloadButtonListener(new CatalogObjectRecyclerViewAdapter.OnDownloadButtonClickListener() {
                @Override
                public void onDownload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runDownloadOfPlace((Place) holder.listObject);
                }

                @Override
                public void onOption(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    String mode = "default";
                    // The mode becomes inFolder only when the host is a FolderActivity whose
                    // folder has a User owner with the signed-in user's id; a missing folder,
                    // owner or signed-in user keeps default.
                    if (mListener instanceof FolderActivity) {
                        FolderActivity activity = (FolderActivity) mListener;
                        if (activity.getFolder() != null && activity.getFolder().getOwner() != null && activity.getFolder().getOwner() instanceof User && UserAuth.authenticatedUser() != null && activity.getFolder().getOwner().getID() == UserAuth.authenticatedUser().getID()) {
                            mode = "inFolder";
                        }
                    }
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject, mode);
                }

                @Override
                public void onUpload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runUploadOfPlace((Place) holder.listObject);
                }

                @Override
                public void onDelete(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runClearOfPlace((Place) holder.listObject);
                }

                @Override
                public void onInfo(RecyclerView.ViewHolder vh) {

                }

                @Override
                public void onPurchase(RecyclerView.ViewHolder vh) {

                }
            });
            // Swaps in the adapter without removing and recycling the current views, then turns
            // the endless list's loading state off so the pager can ask for the next page.
            rcvData.swapAdapter(adapter, false);
            rcvData.setLoading(false);
            // An empty result keeps the list visible and shows a message in bevData, chosen by
            // whether a connection is enabled: the online text when connected, the offline text
            // when not.
            if (adapter.getItems().isEmpty()) {
                if (FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
                    bevData.setHTMLAllowed(false);
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_sity_black_24dp), getString(R.string.message_no_places), true);
                } else {
                    bevData.setHTMLAllowed(false);
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_sity_black_24dp), getString(R.string.message_no_offline_places), true);
                }
            }
        }

        // Same flow as the places block, with trail URIs, a Trail extra and the trail download,
        // upload and clear actions.
        if (requestID == REQUEST_TRAILS_FOR_CONTEXT) {
            if (mType != TYPE_TRAILS) return;
            ArrayList<Trail> trails;
            if (data instanceof Bundle) {
                if (mDataID != ((Bundle) data).getInt("dataID")) return;
                trails = (ArrayList<Trail>) ((Bundle) data).get("data");
            } else {
                trails = (ArrayList<Trail>) data;
            }

            //setup views
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.VISIBLE);
            bevData.hide();

            srlData.setRefreshing(false);

            CatalogObjectRecyclerViewAdapter adapter;
            boolean showFolderControls;
            showFolderControls = !mContext.getHost().equals("users") && !mContext.getHost().equals("communities");
            if (rcvData.getAdapter() != null) {
                adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
            } else {
                adapter = new CatalogObjectRecyclerViewAdapter(getActivity(), (ArrayList) trails, showFolderControls);
            }
            if (mPageInfo.getPageNumber() == 1) {
                adapter.setItems((ArrayList) trails);
            } else {
                adapter.addItems(trails);
            }
            // Here the long press computes the same folder-owner mode as the option button before
            // opening the dialog.
            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    Intent detail = new Intent(getActivity(), CatalogObjectDetailsActivity.class);
                    // Opens the details screen with a trail URI built from the id and the Trail
                    // itself as an extra.
                    detail.setData(Uri.parse("trail://" + holder.listObject.getID()));
                    detail.putExtra("trail", (Trail) holder.listObject);
                    startActivity(detail);
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    String mode = "default";
                    if (mListener instanceof FolderActivity) {
                        FolderActivity activity = (FolderActivity) mListener;
                        if (activity.getFolder() != null && activity.getFolder().getOwner() != null && activity.getFolder().getOwner() instanceof User && UserAuth.authenticatedUser() != null && activity.getFolder().getOwner().getID() == UserAuth.authenticatedUser().getID()) {
                            mode = "inFolder";
                        }
                    }
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject, mode);
                }
            });
            adapter.setDownloadButtonListener(new CatalogObjectRecyclerViewAdapter.OnDownloadButtonClickListener() {
                @Override
                public void onDownload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runDownloadOfTrail((Trail) holder.listObject);
                }

                @Override
                public void onOption(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    String mode = "default";
                    if (mListener instanceof FolderActivity) {
                        FolderActivity activity = (FolderActivity) mListener;
                        if (activity.getFolder() != null && activity.getFolder().getOwner() != null && activity.getFolder().getOwner() instanceof User && UserAuth.authenticatedUser() != null && activity.getFolder().getOwner().getID() == UserAuth.authenticatedUser().getID()) {
                            mode = "inFolder";
                        }
                    }
                    ContextualActionWrapper.presentContextualActionDialog(getActivity(), holder.listObject, mode);
                }

                @Override
                public void onUpload(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runUploadOfTrail((Trail) holder.listObject);
                }

                @Override
                public void onDelete(RecyclerView.ViewHolder vh) {
                    CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder holder = (CatalogObjectRecyclerViewAdapter.CatalogObjectViewHolder) vh;
                    runClearOfTrail((Trail) holder.listObject);
                }

                @Override
                public void onPurchase(RecyclerView.ViewHolder vh) {

                }

                @Override
                public void onInfo(RecyclerView.ViewHolder vh) {

                }
            });
            rcvData.swapAdapter(adapter, false);
            rcvData.setLoading(false);
            if (adapter.getItems().isEmpty()) {
                if (FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
                    bevData.setHTMLAllowed(false);
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_trail_sity_black_24dp), getString(R.string.message_no_trails), true);
                } else {
                    bevData.setHTMLAllowed(false);
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_trail_sity_black_24dp), getString(R.string.message_no_offline_trails), true);
                }
            }
        }

        // Folders arrive as a raw list; the folder adapter takes no folder-control flag and gets
        // no download-button listener.
        if (requestID == REQUEST_FOLDERS_FOR_CONTEXT) {
            if (mType != TYPE_LISTS) return;
            ArrayList folders;
            if (data instanceof Bundle) {
                if (mDataID != ((Bundle) data).getInt("dataID")) return;
                folders = (ArrayList) ((Bundle) data).get("data");
            } else {
                folders = (ArrayList) data;
            }

            //setup views
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.VISIBLE);
            bevData.hide();

            srlData.setRefreshing(false);

            FolderRecyclerViewAdapter adapter;
            if (rcvData.getAdapter() != null) {
                adapter = (FolderRecyclerViewAdapter) rcvData.getAdapter();
            } else {
                adapter = new FolderRecyclerViewAdapter(getActivity(), folders);
            }
            if (mPageInfo.getPageNumber() == 1) {
                adapter.setItems(folders);
            } else {
                adapter.addItems(folders);
            }
            // Only a click is handled; a long press on a folder does nothing.
            adapter.setListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView.ViewHolder vh) {
                    FolderRecyclerViewAdapter.ViewHolder holder = (FolderRecyclerViewAdapter.ViewHolder) vh;
                    Intent detail = new Intent(getActivity(), FolderActivity.class);
                    // Opens FolderActivity with a folders URI whose path is a slash and the folder
                    // id, the same shape this fragment's own context parsing expects.
                    detail.setData(Uri.parse("sitytrail://folders/" + holder.listObject.getID()));
                    detail.putExtra("folder", holder.listObject);

                    startActivity(detail);
                }

                @Override
                public void onItemLongClicked(RecyclerView.ViewHolder vh) {

                }
            });
            rcvData.swapAdapter(adapter, false);
            rcvData.setLoading(false);
            if (adapter.getItems().isEmpty()) {
                if (FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
                    bevData.setHTMLAllowed(false);
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_sity_black_24dp), getString(R.string.message_no_lists), true);
                } else {
                    bevData.setHTMLAllowed(false);
                    bevData.setMessage(App.getGlobalResources().getDrawable(R.drawable.ic_place_sity_black_24dp), getString(R.string.message_no_offline_lists), true);
                }
            }
        }
    }

    /**
     * Each failure hides both the spinner and the list and hands the wrapped error to bevData,
     * whose retry button runs refreshContent(true, true).
     */
    @Override
    public void onRequestFailed(DataManager dm, int requestID, Exception e) {
        if (requestID == REQUEST_TRAILS_FOR_CONTEXT) {
            if (mType != TYPE_TRAILS) return;
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.GONE);
            GLVError error = GLVErrorUtils.encapsulate(e);
            bevData.setError(error, true);
            srlData.setRefreshing(false);
        }

        if (requestID == REQUEST_PLACES_FOR_CONTEXT) {
            if (mType != TYPE_PLACES) return;
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.GONE);
            GLVError error = GLVErrorUtils.encapsulate(e);
            bevData.setError(error, true);
            srlData.setRefreshing(false);
        }

        if (requestID == REQUEST_FOLDERS_FOR_CONTEXT) {
            if (mType != TYPE_LISTS) return;
            prgCircle.setVisibility(View.GONE);
            rcvData.setVisibility(View.GONE);
            GLVError error = GLVErrorUtils.encapsulate(e);
            bevData.setError(error, true);
            srlData.setRefreshing(false);
        }
    }

    /**
     * Handles only info from AppDataManager about place or trail requests of this fragment's type,
     * passing each to displayNoLocationWarning.
     */
    @Override
    public void onRequestInfo(DataManager dm, int requestID, Object result) {
        if (dm instanceof AppDataManager) {
            if (requestID == REQUEST_PLACES_FOR_CONTEXT) {
                if (mType != TYPE_PLACES) return;
                displayNoLocationWarning();
            }
            if (requestID == REQUEST_TRAILS_FOR_CONTEXT) {
                if (mType != TYPE_TRAILS) return;
                displayNoLocationWarning();
            }
        }
    }

    /**
     * The payload type depends on the event: an Integer id when an item was stored, a Bundle with
     * address and progress for progress updates and errors, the Trail or Place for clears, a long
     * id for store and upload failures, and a Bundle of old and new ids for a finished trail
     * upload. Most branches post the adapter update to the UI thread; the clear branches update in
     * place.
     */
    @Override
    public void onEvent(int eventID, Object data) {
        if (eventID == DataDownloadService.EVENT_STORE_TRAIL_SUCCEEDED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_TRAIL_SUCCEEDED");
            // Skips the update until a list exists; the type check inside the runnable also skips
            // folder lists.
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress("trail://" + (Integer) data, ObjectIndex.STATE_STORED);
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_STORE_PLACE_SUCCEEDED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PLACE_SUCCEEDED");
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress("place://" + (Integer) data, ObjectIndex.STATE_STORED);
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_STORE_PROGRESS_UPDATED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PROGRESS_UPDATED");
            // The Bundle's address selects the row, using the same kind of string this method
            // builds for the other events, and its progress value is written to that row.
            final Bundle bundle = (Bundle) data;
            GLog.v("CommunityDataFragment", "address: " + bundle.getString("address"));
            GLog.v("CommunityDataFragment", "progress: " + bundle.getInt("progress"));
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(bundle.getString("address"), bundle.getInt("progress"));
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_STORE_PROGRESS_ERROR) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PROGRESS_ERROR");
            final Bundle bundle = (Bundle) data;
            GLog.v("CommunityDataFragment", "address: " + bundle.getString("address"));
            GLog.v("CommunityDataFragment", "progress: " + bundle.getInt("progress"));
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(bundle.getString("address"), bundle.getInt("progress"));
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_CLEAR_TRAIL_SUCCEEDED) {
            //a trail has been cleared
            if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                // No runOnUiThread here, so this update runs on whichever thread delivered the
                // event.
                CatalogObjectRecyclerViewAdapter adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
                if (adapter != null) {
                    adapter.updateProgress("trail://" + ((Trail) data).getID(), ObjectIndex.STATE_NOT_STORED);
                }
            }
        } else if (eventID == DataDownloadService.EVENT_CLEAR_PLACE_SUCCEEDED) {
            //a place has been cleared
            if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                CatalogObjectRecyclerViewAdapter adapter = (CatalogObjectRecyclerViewAdapter) rcvData.getAdapter();
                if (adapter != null) {
                    adapter.updateProgress("place://" + ((Place) data).getID(), ObjectIndex.STATE_NOT_STORED);
                }
            }
        } else if (eventID == DataDownloadService.EVENT_CLEAR_FAILED) {
            //clearing failed
            if (mType == TYPE_TRAILS) return;
            // Shown only when this fragment does not list trails.
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setTitle(R.string.error_unable_to_delete)
                    .setCaption(R.string.dialog_caption_delete_trails_of_places_before)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
        } else if (eventID == DataDownloadService.EVENT_STORE_TRAIL_FAILED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_TRAIL_FAILED");
            final String address = "trail://" + (long) data;
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(address.toString(), ObjectIndex.STATE_DOWNLOAD_FAILED);
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_STORE_PLACE_FAILED) {
            GLog.v("CommunityDataFragment", "EVENT_STORE_PLACE_FAILED");
            final String address = "place://" + (long) data;
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(address.toString(), ObjectIndex.STATE_DOWNLOAD_FAILED);
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_UPLOAD_TRAIL_SUCCEEDED) {
            GLog.v("CommunityDataFragment", "EVENT_UPLOAD_TRAIL_SUCCEEDED");
            if (rcvData.getAdapter() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        // Re-keys the row that had the old id to the new one, so later events
                        // addressed by the new id find it.
                        Bundle dataBundle = ((Bundle) data);
                        long oldID = dataBundle.getLong("old");
                        long newID = dataBundle.getLong("new");
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).changeID("trail://" + oldID, newID);
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_UPLOAD_TRAIL_FAILED) {
            if (rcvData.getAdapter() == null) return;
            final String address = "trail://" + (long) data;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(address, ObjectIndex.STATE_UPLOAD_FAILED);
                    }
                }
            });
        } else if (eventID == DataDownloadService.EVENT_UPLOAD_MEDIA_FAILED) {
            if (rcvData.getAdapter() == null) return;
            // Media upload failures are reported on trail addresses only.
            final String address = "trail://" + (long) data;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (rcvData.getAdapter() instanceof CatalogObjectRecyclerViewAdapter) {
                        ((CatalogObjectRecyclerViewAdapter) rcvData.getAdapter()).updateProgress(address, ObjectIndex.STATE_MEDIA_UPLOAD_FAILED);
                    }
                }
            });
        }
    }

    private void displayNoLocationWarning() {
    }

    @Override
    public void onLocationUpdate(Location newLocation) {
        // Redraws every row after a location change. Then, if the deferred first load has been
        // posted, cancels its delay and loads the first page now.
        if (rcvData.getAdapter() != null) {
            rcvData.getAdapter().notifyDataSetChanged();
        }
        if (mOnLocationRunnable != null) {
            mOnLocationHandler.removeCallbacks(mOnLocationRunnable);
            mOnLocationRunnable = null;
            runAsyncRequestAndRefresh(true);
        }
    }

    @Override
    public void onLocationReferenceChanged(int reference) {
    }

    @Override
    public void onServiceConnected(BaseService service) {

    }

    @Override
    public void onServiceDisconnected() {

    }

    /**
     * Guards run in order: first an enabled connection, then a sufficient one, each failing case
     * showing an OK dialog and stopping. If the service is not bound yet, the call re-posts itself
     * every 50 ms until getService returns one.
     */
    public void runDownloadOfTrail(final Trail t) {
        if (!FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        if (!AppConnectivity.instance().hasSufficientConnection()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }

        ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        DataDownloadService service = (DataDownloadService) runner.getService();
        if (service == null) {
            // new Handler() uses the calling thread's looper, so the retry runs on that same
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runDownloadOfTrail(t);
                }
            }, 50);
        } else {
            // The database state is read on a new background thread: a trail whose last download
            // failed is retried, and any other state adds it as a new download.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    int state = DatabaseHelper.getDataDatabase().getObjectState("trail", (int) t.getID());
                    if (state == ObjectIndex.STATE_DOWNLOAD_FAILED) {
                        //a previous download failed: retry it
                        service.retryTrailToDownloads(t);
                    } else {
                        service.addTrailToDownloads(t);
                    }
                }
            };
            Thread displayThread = new Thread(task);
            displayThread.start();
        }
    }

    /**
     * Same guards, polling and background state check as runDownloadOfTrail, using place states
     * and the place service calls.
     */
    public void runDownloadOfPlace(final Place p) {
        if (!FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        if (!AppConnectivity.instance().hasSufficientConnection()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        DataDownloadService service = (DataDownloadService) runner.getService();
        if (service == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runDownloadOfPlace(p);
                }
            }, 50);
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    int state = DatabaseHelper.getDataDatabase().getObjectState("place", (int) p.getID());
                    if (state == ObjectIndex.STATE_DOWNLOAD_FAILED) {
                        //a previous download failed: retry it
                        service.retryPlaceToDownloads(p);
                    } else {
                        service.addPlaceToDownloads(p);
                    }
                }
            };
            Thread displayThread = new Thread(task);
            displayThread.start();
        }
    }

    /**
     * Same connection guards and 50 ms polling as the downloads.
     */
    public void runUploadOfTrail(final Trail t) {
        if (!FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        if (!AppConnectivity.instance().hasSufficientConnection()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        DataDownloadService service = (DataDownloadService) runner.getService();
        if (service == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runUploadOfTrail(t);
                }
            }, 50);
        } else {
            // Unlike the downloads, the state lookup and the service call run on the calling
            // thread.
            int state = DatabaseHelper.getDataDatabase().getObjectState("trail", (int) t.getID());
            // States above STATE_UPLOAD_FAILED and up to STATE_UPLOAD_WAITING, or any
            // waiting-for-media state, restart the service lookup instead of queueing the trail
            // again; every other state goes to retryTrailToUploads.
            if ((state <= ObjectIndex.STATE_UPLOAD_WAITING && state > ObjectIndex.STATE_UPLOAD_FAILED) || ObjectIndex.isWaitingForMediaUpload(state)) {
                //these states are resumed by running the lookup again
                service.startLookupExec();

            } else {
                service.retryTrailToUploads(t);
            }
        }
    }

    /**
     * Same guards and polling as runUploadOfTrail, with its own state rule.
     */
    public void runUploadOfPlace(final Place p) {
        if (!FenvelinConnectivityManager.getInstance().isConnectionEnabled()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        if (!AppConnectivity.instance().hasSufficientConnection()) {
            new DialogBuilder(getActivity(), DIALOG_DUMMY)
                    .setCaption(R.string.no_sufficient_internet_connection)
                    .setButtons(new int[]{
                            android.R.string.ok
                    })
                    .build();
            return;
        }
        ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        DataDownloadService service = (DataDownloadService) runner.getService();
        if (service == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runUploadOfPlace(p);
                }
            }, 50);
        } else {
            int state = DatabaseHelper.getDataDatabase().getObjectState("place", (int) p.getID());
            // Places use a narrower rule than trails: only STATE_UPLOAD_INTERRUPTED retries, and
            // every other state adds a fresh upload.
            if (state == ObjectIndex.STATE_UPLOAD_INTERRUPTED) {
                service.retryPlaceToUploads(p);
            } else {
                service.addPlaceToUploads(p);
            }
        }
    }

    /**
     * Clearing skips the connection checks and only waits for a bound service, polling every 50 ms
     * like the other actions.
     */
    public void runClearOfTrail(final Trail t) {
        ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        DataDownloadService service = (DataDownloadService) runner.getService();
        if (service == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runClearOfTrail(t);
                }
            }, 50);
        } else {
            service.removeTrailToDownloads(t, true);
        }
    }

    /**
     * Same polling as runClearOfTrail, calling the place removal on the service.
     */
    public void runClearOfPlace(final Place p) {
        ServiceRunner runner = ServiceRunner.getRunner(DataDownloadService.class);
        DataDownloadService service = (DataDownloadService) runner.getService();
        if (service == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runClearOfPlace(p);
                }
            }, 50);
        } else {
            service.removePlaceToDownloads(p);
        }
    }

    /**
     * Falls back to the arguments while mType is still 0, for example when the host asks for the
     * type before onCreate has run.
     */
    public int getType() {
        if (mType == 0) {
            mType = getArguments().getInt(ARG_TYPE);
        }
        return mType;
    }

    /**
     * Returns the filter currently applied to requests; null means runAsyncRequestAndRefresh sends
     * nothing.
     */
    public FilterInfo getFilter() {
        return mFilterInfo;
    }

    /**
     * Only stores the filter; it is used from the next request, and no reload is started here.
     */
    public void setFilter(FilterInfo filter) {
        mFilterInfo = filter;
    }

    public SortInfo getSorter() {
        return mSortInfo;
    }

    /**
     * Rebinds every row without changing the items or the page.
     */
    public void updateRecyclerView() {
        if (rcvData.getAdapter() != null) {
            rcvData.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before onCreateView has set rcvData. Otherwise it hides the list, shows the
     * spinner and requests page 1 at once, skipping the location wait that refreshContent may
     * apply.
     */
    public void clearAndForceRefreshContent() {
        if (rcvData != null) {
            rcvData.setVisibility(View.GONE);
            prgCircle.setVisibility(View.VISIBLE);
            bevData.hide();
            rcvData.setProgressView(R.layout.item_progress);
            runAsyncRequestAndRefresh(true);
        }
    }
}
