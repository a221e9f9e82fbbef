/*
 * Feeds a RecyclerView with a list of trails and places and, when the user is not premium, mixes
 * ad slots in between the rows. Once ads are shown, adapter positions differ from list indices:
 * one ad sits before list index 1 and another before every fourth index after it. getItemViewType,
 * getItemCount, getViewIndexWithAds, getViewIndexWithoutAds and getAdViewIndex each work out this
 * layout again from mAdOffset and mAdsPerPage. Ad views are built ahead of time and kept in
 * mCachedAdViews by their order in the list, and item rows are filled from each object, the
 * reference location and the download state stored in the local database.
 */
package com.belveria.data.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.connectivity.FenvelinConnectivityManager;
import com.fenvelin.libs.format.DistanceFormatter;
import com.fenvelin.libs.format.DurationFormatter;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;
import com.fenvelin.libs.ui.compat.RatingBarCompat;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.android.GeoUtils;
import com.fenvelin.libs.util.android.ResourceUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belveria.R;
import com.belveria.data.CatalogObject;
import com.belveria.data.Category;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.support.SmartPicasso;
import com.belveria.location.LocationReference;
import com.belveria.pricing.GoogleAdLoader;
import com.belveria.pricing.PremiumChecker;
import com.belveria.ui.views.DownloadButton;
import com.belveria.ui.views.SmallStatView;
import com.belveria.utils.DistanceFormatterFactory;
import com.belveria.utils.DownloadButtonHelper;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * getItems and addItems work on mData itself, which is the list given to the constructor or to
 * setItems, so appending here also changes the caller's list.
 */
public class CatalogObjectRecyclerViewAdapter extends RecyclerView.Adapter<CatalogObjectRecyclerViewAdapter.ViewHolder> implements QueryableAdapter, PaginableAdapter {
    private OnRecyclerViewItemClickListener mListener = null;
    private OnDownloadButtonClickListener mDownloadListener = null;
    private boolean mDisplayAds = false;
    private int mAdOffset = 1;    //The first ad displays after this many items.
    private int mAdsPerPage = DEFAULT_NUMBER_OF_ADS_PER_PAGE;  //One ad after this many items
    private Context mContext;
    /**
     * Indexes into this list are data indices; they equal adapter positions only while ads are
     * hidden.
     */
    private ArrayList<CatalogObject> mData;
    private boolean mDisplayAuthor;

    private static final int DEFAULT_NUMBER_OF_ADS_PER_PAGE = 4;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_AD = 1;
    private static final int VIEW_CATALOG_OBJECT_TRAIL = 2;
    private static final int VIEW_CATALOG_OBJECT_PLACE = 3;
    /**
     * Element k is the ad shown in the k-th ad slot from the top. getItemCount fills it when it is
     * empty, addItems appends to it, and setItems empties it.
     */
    private ArrayList<AdView> mCachedAdViews;

    public CatalogObjectRecyclerViewAdapter(Context context, ArrayList<CatalogObject> data, boolean displayAuthor) {
        // Ads start on for any user the premium checker does not report as premium.
        mDisplayAds = !PremiumChecker.instance().isPremium();
        mContext = context;
        mData = data;
        mDisplayAuthor = displayAuthor;
        mCachedAdViews = new ArrayList<>();
    }

    /**
     * Holders copy this listener when they are constructed, so it must be set before the first
     * holders are created to reach them.
     */
    public void setListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setDownloadButtonListener(OnDownloadButtonClickListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Turning ads on or off shifts every position after the first slot, so the whole list is
     * refreshed instead of single items.
     */
    public void setDisplayAds(boolean displayAds) {
        mDisplayAds = displayAds;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds the full list of types in display order on every call and picks one entry. Ads go
     * before their item: with offset 1 and four per page, six items give item0, AD, item1, item2,
     * item3, item4, AD, item5. Position 1 returns VIEW_AD. For i = 0 Java gives -1 % 4 == -1, so
     * the list never starts with an ad.
     */
    @Override
    public int getItemViewType(int position) {
        ArrayList<Integer> viewTypes = new ArrayList<>();
        for (int i = 0; i < mData.size(); ++i) {
            if (((i - mAdOffset) % mAdsPerPage == 0) && mDisplayAds) {
                viewTypes.add(VIEW_AD);
            }
            CatalogObject object = mData.get(i);
            if (object instanceof Trail) {
                viewTypes.add(VIEW_CATALOG_OBJECT_TRAIL);
            } else if (object instanceof Place) {
                viewTypes.add(VIEW_CATALOG_OBJECT_PLACE);
            }
        }
        // Each ad is added only just before an existing item, so the list never ends with an ad.
        return viewTypes.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            int resource;
            // Any type that is not a place, trail included, gets the trail layout.
            if (viewType == VIEW_CATALOG_OBJECT_PLACE) {
                resource = R.layout.item_place;
            } else {
                resource = R.layout.item_trail;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            // The adapter is passed in so the holder can copy the two click listeners.
            return new CatalogObjectViewHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Ad rows take the cached view whose ordinal matches this slot. The cache has to hold that
        // many views already, as getItemCount or addItems arranges.
        if (getItemViewType(position) == VIEW_AD) {
            int adViewIndex = getAdViewIndex(position);
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.setupAd(mCachedAdViews.get(adViewIndex));
        } else {
            int realPosition;
            if (mDisplayAds) {
                // Maps the adapter position back to the data index; with the default layout,
                // position 7 gives data index 5.
                realPosition = getViewIndexWithoutAds(position);
            } else {
                realPosition = position;
            }
            final CatalogObject item = mData.get(realPosition);

            final CatalogObjectViewHolder ovh = (CatalogObjectViewHolder) holder;
            ovh.listObject = item;

            // A missing icon URL is replaced by the URI of a bundled default drawable, so both
            // cases go through the same image loader call.
            String url = item.getIconUrl();
            if(url == null){
                if(item instanceof Trail){
                    url = ResourceUtils.resourceToUriString(mContext, R.drawable.img_default_trail);
                } else {
                    url = ResourceUtils.resourceToUriString(mContext, R.drawable.img_default_poi);
                }
            }
            if (item instanceof Trail) {
                // Loads an 80 dp square, center-cropped, and shows the type's default image until
                // the load completes.
                SmartPicasso.withContext(mContext).load(Uri.parse(url)).placeholder(R.drawable.img_default_trail).size(DPI.toPixels(80), DPI.toPixels(80)).mode(SmartPicasso.MODE_CENTER_CROP).into(ovh.imgIcon);
            } else {
                SmartPicasso.withContext(mContext).load(Uri.parse(url)).placeholder(R.drawable.img_default_poi).size(DPI.toPixels(80), DPI.toPixels(80)).mode(SmartPicasso.MODE_CENTER_CROP).into(ovh.imgIcon);
            }

            // When this preference is on, the title is prefixed with the creation date in the
            // locale's short format and a bullet.
            if(App.getPreferences().getBoolean("app.display.prefixDate", false)){
                SimpleDateFormat dateFormatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
                String date = dateFormatter.format(item.getCreationDate());
                ovh.txtTitle.setText(date + " \u2022 " + item.getTitle());
            } else {
                ovh.txtTitle.setText(item.getTitle());
            }
            ovh.txtRegion.setText(item.getRegion());
            //Prevent region view to float on the right of the list title
            ovh.txtTitle.post(new Runnable() {
                @Override
                public void run() {
                    // The line count is only known after the title has been laid out, which is why
                    // this check runs in a posted runnable. A title of two or more lines drops the
                    // region's right margin to 0, while a single line keeps 45 dp. Both branches
                    // set the margin because holders are reused between rows.
                    if(ovh.txtTitle.getLineCount() >= 2){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ovh.txtRegion.getLayoutParams();
                        params.rightMargin = 0;
                        ovh.txtRegion.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ovh.txtRegion.getLayoutParams();
                        params.rightMargin = DPI.toPixels(45);
                        ovh.txtRegion.setLayoutParams(params);
                    }
                }
            });
            // The distance row is filled only when both the object and the reference location are
            // known.
            Location reference = LocationReference.instance().getReference();
            if(item.getLocation() != null && reference != null){
                // The icon shows whether the distance is measured from the user's own position or
                // from another reference point.
                if(LocationReference.instance().getLocationReference() == LocationReference.REFERENCE_USER_LOCATION){
                    ovh.imgLocationIcon.setImageResource(R.drawable.ic_near_me_black_18dp);
                } else {
                    ovh.imgLocationIcon.setImageResource(R.drawable.ic_map_black_24dp);
                }

                // The distance is truncated to whole units before it is formatted.
                int distance = (int) GeoUtils.distanceBetween(reference, item.getLocation());
                DistanceFormatter df = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_AUTO);
                ovh.txtDistance.setText(mContext.getString(R.string.word_to_distance, df.format(distance)));

                ovh.llDistance.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the row keeps its space and height.
                ovh.llDistance.setVisibility(View.INVISIBLE);
            }

            if (item instanceof Trail) {
                Trail trail = (Trail) ovh.listObject;
                // The main category's icon is loaded from its URL. No main category, or an empty
                // URL, falls back to the default trail drawable.
                if(trail.getMainCategory() != null && !trail.getMainCategory().getIconUrl().isEmpty()){
                    Picasso.with(getContext()).load(trail.getMainCategory().getIconUrl()).placeholder(R.drawable.ic_trail_sity_black_24dp).into(ovh.imgTypeIcon);
                } else {
                    ovh.imgTypeIcon.setImageResource(R.drawable.ic_trail_sity_black_24dp);
                }

                // The extra indicator shows only when the trail has more than one category.
                if(trail.getCategories().size() > 1) {
                    ovh.imgTypeMore.setVisibility(View.VISIBLE);
                } else {
                    ovh.imgTypeMore.setVisibility(View.INVISIBLE);
                }
                // The availability text is the prefix string followed by the names of categories
                // from index 1 onward, joined by commas with no spaces. With categories A, B, C
                // the text is the prefix plus "B,C". Category 0 is left out.
                if (trail.getCategories() != null && trail.getCategories().size() >= 2) {
                    String categoryText = App.getGlobalResources().getString(R.string.word_available_also);
                    for(int i=1; i<trail.getCategories().size(); i++){
                        Category category = trail.getCategories().get(i);
                        categoryText += category.getName();
                        if(i != trail.getCategories().size() - 1){
                            categoryText += ",";
                        }
                    }
                    ovh.txtAvailability.setText(categoryText);
                    ovh.txtAvailability.setVisibility(View.VISIBLE);
                } else {
                    ovh.txtAvailability.setVisibility(View.GONE);
                }
                // A reused holder may still hold stat views from an earlier bind, so they are
                // removed before up to five new ones are added, one for each non-null value.
                ovh.flwStats.removeAllViews();
                if (trail.getDistance() != null) {
                    SmallStatView statView = new SmallStatView(getContext());
                    DistanceFormatter df = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_AUTO);
                    statView.setData(App.getGlobalResources().getDrawable(R.drawable.ic_sort_length_24dp), df.format(trail.getDistance()));
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    ovh.flwStats.addView(statView, params);
                }
                if (trail.getMainDuration() != null) {
                    SmallStatView statView = new SmallStatView(getContext());
                    DurationFormatter durationFormatter = new DurationFormatter(DurationFormatter.STYLE_COMPACT, Locale.getDefault());
                    // The 60L makes the product a long, and the formatter is given sixty times the
                    // stored duration.
                    statView.setData(App.getGlobalResources().getDrawable(R.drawable.ic_sort_time_24dp), durationFormatter.format(trail.getMainDuration() * 60L));
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    ovh.flwStats.addView(statView, params);
                }
                if(trail.getMainDifficulty() != null) {
                    SmallStatView statView = new SmallStatView(getContext());
                    String difficulty;
                    // Codes 0 to 4 map to five difficulty labels, from easiest to hardest; any
                    // other code shows the unknown label.
                    switch (trail.getMainDifficulty()) {
                        case 0:
                            difficulty = App.getGlobalResources().getString(R.string.veasy);
                            break;
                        case 1:
                            difficulty = App.getGlobalResources().getString(R.string.easy);
                            break;
                        case 2:
                            difficulty = App.getGlobalResources().getString(R.string.average);
                            break;
                        case 3:
                            difficulty = App.getGlobalResources().getString(R.string.hard);
                            break;
                        case 4:
                            difficulty = App.getGlobalResources().getString(R.string.vhard);
                            break;
                        default:
                            difficulty = App.getGlobalResources().getString(R.string.unknown);
                            break;
                    }
                    statView.setData(App.getGlobalResources().getDrawable(R.drawable.ic_sort_difficulty_24dp), difficulty);
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    ovh.flwStats.addView(statView, params);
                }
                if (trail.getAscent() != null) {
                    SmallStatView statView = new SmallStatView(getContext());
                    DistanceFormatter df = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_ELEVATION);
                    // Ascent and descent are cut to whole numbers and shown with the elevation
                    // style of the formatter.
                    statView.setData(App.getGlobalResources().getDrawable(R.drawable.ic_sort_den_pos_24dp), df.format(trail.getAscent().intValue()));
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    ovh.flwStats.addView(statView, params);
                }
                if (trail.getDescent() != null) {
                    SmallStatView statView = new SmallStatView(getContext());
                    DistanceFormatter df = DistanceFormatterFactory.getDistanceFormatter(DistanceFormatter.STYLE_ELEVATION);
                    statView.setData(App.getGlobalResources().getDrawable(R.drawable.ic_sort_den_neg_24dp), df.format(trail.getDescent().intValue()));
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    ovh.flwStats.addView(statView, params);
                }
                if (mDisplayAuthor) {
                    ovh.txtAuthorName.setVisibility(View.VISIBLE);
                    ovh.txtAuthorName.setText(App.getGlobalResources().getString(R.string.word_by_author) + " " + trail.getAuthor().getName());
                } else {
                    ovh.txtAuthorName.setVisibility(View.GONE);
                }
                // A negative rating hides the bar; zero or more shows it with that value.
                if(trail.getRating() < 0){
                    ovh.rtbRating.setVisibility(View.GONE);
                } else {
                    ovh.rtbRating.setVisibility(View.VISIBLE);
                    ovh.rtbRating.setRating(trail.getRating());
                }
                // Trail rows tint the stars with the accent color, and place rows use the primary
                // color.
                RatingBarCompat.setProgressDrawableTintColor(ovh.rtbRating, App.getGlobalResources().getColor(R.color.colorAccent));
            } else if (item instanceof Place) {
                Place place = (Place) ovh.listObject;
                if (place.getMainCategory() != null && !place.getMainCategory().getIconUrl().isEmpty()) {
                    Picasso.with(getContext()).load(place.getMainCategory().getIconUrl()).placeholder(R.drawable.ic_place_sity_white_24dp).into(ovh.imgTypeIcon);
                } else {
                    ovh.imgTypeIcon.setImageResource(R.drawable.ic_place_sity_white_24dp);
                }
                // Place rows have no stats or availability line.
                ovh.flwStats.setVisibility(View.GONE);
                ovh.txtAvailability.setVisibility(View.GONE);
                if (mDisplayAuthor) {
                    ovh.txtAuthorName.setVisibility(View.VISIBLE);
                    ovh.txtAuthorName.setText(App.getGlobalResources().getString(R.string.word_by_author) + " " + place.getAuthor().getName());
                } else {
                    ovh.txtAuthorName.setVisibility(View.GONE);
                }
                if(place.getRating() < 0){
                    ovh.rtbRating.setVisibility(View.GONE);
                } else {
                    ovh.rtbRating.setVisibility(View.VISIBLE);
                    ovh.rtbRating.setRating(place.getRating());
                }
                RatingBarCompat.setProgressDrawableTintColor(ovh.rtbRating, App.getGlobalResources().getColor(R.color.colorPrimary));
            }

            DownloadButton button = ovh.btnDownload;
            //Determine current object state from the database
            String storageType;
            // Chooses the key used to look up the stored download state. Any object that is not a
            // Trail is looked up as "place".
            if(ovh.listObject instanceof Trail){
                storageType = "trail";
            } else {
                storageType = "place";
            }
            // The object ID is cast to int for the database lookup.
            int state = DatabaseHelper.getDataDatabase().getObjectState(storageType, (int) ovh.listObject.getID());
            // Objects the user is not entitled to download show an unavailable button whatever
            // their stored state.
            if(PremiumChecker.instance().canDownloadObject(ovh.listObject)){
                DownloadButtonHelper.setProgressState(button, state);
            } else {
                DownloadButtonHelper.setUnavailable(button);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts ad slots with the same rule as getItemViewType, so the count matches the number
        // of AD entries it would build.
        int adCount = 0;
        if(mDisplayAds){
            for(int i = 0; i < mData.size(); ++i){
                if(((i - mAdOffset) % mAdsPerPage == 0)){
                    adCount++;
                }
            }
            // The cache is filled only when empty: on the first count after construction or after
            // setItems. After that, addItems appends the views for new slots.
            if(mCachedAdViews.isEmpty()){
                for(int i=0; i<adCount; i++){
                    mCachedAdViews.add(buildAdView());
                }
            }
        }
        // Total rows are the items plus ad slots; with ads off, adCount stays 0.
        return mData.size() + adCount;
    }

    public void updateTrail(String identifier, CatalogObject newObject) {
        if(mData.size() == 0) return;

        Uri uri = Uri.parse(identifier);
        if (uri.getScheme().equals("trail") && mData.get(0) instanceof Trail) {
            int index = findElement(Integer.parseInt(uri.getHost()));
            if (index != -1) {
                // Replaces the object at its data index, then refreshes the matching adapter
                // position, which is shifted by any ads above it.
                mData.set(index, newObject);
                this.notifyItemChanged(getViewIndexWithAds(index));
            }
        } else if (uri.getScheme().equals("place") && mData.get(0) instanceof Place) {
            int index = findElement(Integer.parseInt(uri.getHost()));
            if (index != -1) {
                mData.set(index, newObject);
                this.notifyItemChanged(getViewIndexWithAds(index));
            }
        }
    }

    /**
     * The progress value is not stored. Rebinding the row makes onBindViewHolder read the download
     * state from the database again.
     */
    public void updateProgress(String identifier, int progress) {
        if(mData.size() == 0) return;
        Uri uri = Uri.parse(identifier);
        if (uri.getScheme().equals("trail") && mData.get(0) instanceof Trail) {
            int index = findElement(Integer.parseInt(uri.getHost()));
            if (index != -1) {
                this.notifyItemChanged(getViewIndexWithAds(index));
            }
        } else if (uri.getScheme().equals("place") && mData.get(0) instanceof Place) {
            int index = findElement(Integer.parseInt(uri.getHost()));
            if (index != -1) {
                this.notifyItemChanged(getViewIndexWithAds(index));
            }
        }
    }

    /**
     * Linear search for the first object with this ID; returns -1 when none matches.
     */
    private int findElement(int id) {
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i).getID() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The old ad views are detached from their frames so that the views built for the new list, or
     * a later setupAd, start from views that have no parent.
     */
    public void setItems(ArrayList<CatalogObject> items) {
        //Remove all parents from admobs
        for(int i=0; i<mCachedAdViews.size(); i++){
            AdView ad = mCachedAdViews.get(i);
            if(ad.getParent() != null){
                ((FrameLayout) ad.getParent()).removeAllViews();
            }
        }
        // An empty cache makes the next getItemCount build ad views for the new list.
        mCachedAdViews = new ArrayList<>();
        mData = items;
        notifyDataSetChanged();
    }

    @Override
    public void addItems(ArrayList items) {
        // Example with defaults: five items hold one ad slot (index 1). Adding three gives eight
        // items and two slots (1 and 5), so one ad is added. Rows are inserted from position 5 + 1
        // = 6, four of them: the ad, then items 5 to 7.
        int currentIndex = this.mData.size();
        int currentAds = getAdCountForDataSize(this.mData.size());
        mData.addAll(items);
        int newAds = getAdCountForDataSize(mData.size());
        int addedCount = newAds - currentAds;
        // Ad views for new slots are appended whether or not ads are currently shown, so the cache
        // keeps pace with the list.
        for(int i=currentAds; i<newAds; i++){
            mCachedAdViews.add(buildAdView());
        }
        // Start and count are in adapter positions when ads are shown and in data indices when
        // they are not.
        notifyItemRangeInserted(mDisplayAds ? currentIndex + currentAds : currentIndex, items.size() + (mDisplayAds ? addedCount : 0));
    }

    @Override
    public ArrayList getItems() {
        return mData;
    }

    /**
     * Same lookup by URI scheme and host as updateTrail, but it only rewrites the matching
     * object's ID and refreshes its row.
     */
    public void changeID(String identifier, long newId) {
        if(mData.size() == 0) return;
        Uri uri = Uri.parse(identifier);
        if (uri.getScheme().equals("trail") && mData.get(0) instanceof Trail) {
            int index = findElement(Integer.parseInt(uri.getHost()));
            if (index != -1) {
                ((Trail)mData.get(index)).setID(newId);
                this.notifyItemChanged(getViewIndexWithAds(index));
            }
        } else if (uri.getScheme().equals("place") && mData.get(0) instanceof Place) {
            int index = findElement(Integer.parseInt(uri.getHost()));
            if (index != -1) {
                ((Place)mData.get(index)).setID(newId);
                this.notifyItemChanged(getViewIndexWithAds(index));
            }
        }
    }

    private AdView buildAdView() {
        String adId;

        // The cache size picks one of three ad unit identifiers: sizes 0, 3, 6 use the third case,
        // 1, 4 the first and 2, 5 the second. Consecutive slots therefore cycle through the three
        // units.
        switch (mCachedAdViews.size() % 3) {
            case 1:
                adId = "ad.sitytrailv2.android.trails.list2";
                break;
            case 2:
                adId = "ad.sitytrailv2.android.trails.list3";
                break;
            default:
                adId = "ad.sitytrailv2.android.trails.list1";
                break;
        }

        AdView ad = new AdView(getContext());
        // Every slot is a medium rectangle on a white background; the loader is asked to start
        // loading it here, before the ad is shown.
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad.setBackgroundColor(Color.WHITE);
        GoogleAdLoader.instance().loadAd(ad, adId);

        return ad;
    }

    /** Transfers a view index to an ad index, caution: will return garbage if index is not an admob */
    private int getAdViewIndex(int index) {
        // For an ad position, getViewIndexWithoutAds gives the data index of the item right after
        // the ad. Counting slots at data indices below it gives the ad's ordinal. For position 6:
        // data index 5, and only slot 1 lies below it, so the result is 1.
        int adNumber = 0;
        int internalIndex = getViewIndexWithoutAds(index);
        for (int i = 0; i < internalIndex; ++i) {
            if (((i - mAdOffset) % mAdsPerPage == 0)) {
                adNumber++;
            }
        }
        return adNumber;
    }

    private int getViewIndexWithAds(int index){
        if(!mDisplayAds){
            return index;
        } else {
            // The counter starts at mAdsPerPage - mAdOffset (3) and reaches 4 just before data
            // index 1, which marks an ad there. The ad is counted and that index retried with the
            // counter reset to 0, which the counter != 0 check lets through. Index 1 gives 2 and
            // index 5 gives 7.
            int counter = mAdsPerPage - mAdOffset;
            int num = 0;
            for(int i=0; i<=index; ++i){
                if(counter != 0 && counter % mAdsPerPage == 0){
                    //Ad, display and retry this number
                    ++num;
                    --i;
                    counter = -1;
                }
                ++counter;
            }
            return index + num;
        }
    }

    /**
     * Will never return an admob, only the real items
     */
    private int getViewIndexWithoutAds(int index){
        if(!mDisplayAds){
            return index;
        } else {
            // Same counter as getViewIndexWithAds, but ads are skipped without a retry. Position 7
            // gives 7 - 2 = 5. An ad position maps to the item just after it, so position 1 gives
            // 1.
            int counter = mAdsPerPage - mAdOffset;
            int num = 0;
            for(int i=0; i<index; ++i){
                if(counter != 0 && counter % mAdsPerPage == 0){
                    //Ad, don't count and skip this number
                    ++num;
                    counter = -1;
                }
                ++counter;
            }
            return index - num;
        }
    }

    /**
     * With offset 1 and four per page, i % 4 == 1 picks the same indices (1, 5, 9, ...) as the (i
     * - mAdOffset) % mAdsPerPage test used elsewhere, so 5 items give 1 slot and 8 give 2.
     */
    private int getAdCountForDataSize(int dataSize) {
        int result = 0;
        for (int i = 0; i < dataSize; ++i) {
            if (i % mAdsPerPage == mAdOffset) {
                result += 1;
            }
        }
        return result;
    }

    /**
     * Common base type so the adapter's generic parameter covers both ad rows and object rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public static class AdViewHolder extends ViewHolder implements View.OnClickListener {
        FrameLayout frameLayout;
        boolean isLoaded;

        public AdViewHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.flAd);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * When online, the ad goes into this row's frame with 10 dp vertical padding. A View can
         * have only one parent, so the ad is first removed from any frame that still holds it.
         * When offline, the frame is emptied and left without padding, so the row collapses.
         */
        public void setupAd(AdView ad) {
            if(FenvelinConnectivityManager.getInstance().isConnectionEnabled()){
                frameLayout.setPadding(0, DPI.toPixels(10), 0, DPI.toPixels(10));
                frameLayout.removeAllViews();
                //Remove previous view from old parent
                if(ad.getParent() != null) ((FrameLayout)ad.getParent()).removeAllViews();
                frameLayout.addView(ad);
            } else {
                frameLayout.setPadding(0, 0, 0, 0);
                frameLayout.removeAllViews();
            }
        }
    }

    /**
     * Row holder for trails and places. It forwards row clicks and download button events to the
     * listeners copied from the adapter, with itself as the argument.
     */
    public static class CatalogObjectViewHolder extends ViewHolder implements View.OnClickListener, DownloadButton.OnDownloadButtonListener, View.OnLongClickListener {
        public ImageView imgIcon;
        public ImageView imgTypeIcon;
        public ImageView imgTypeMore;
        public TextView txtTitle;
        public TextView txtRegion;
        public TextView txtDistance;
        private TextView txtAuthorName;
        private TextView txtAvailability;
        private RatingBar rtbRating;
        /**
         * Set on every bind. Listeners can read the bound object here from the holder they
         * receive.
         */
        public CatalogObject listObject;
        private ImageView imgLocationIcon;
        private FlowLayout flwStats;
        public DownloadButton btnDownload;
        private LinearLayout llDistance;

        public View viewGroup;
        private OnRecyclerViewItemClickListener mListener;
        private OnDownloadButtonClickListener mDownloadListener;

        public CatalogObjectViewHolder(View parent, CatalogObjectRecyclerViewAdapter adapter) {
            super(parent);
            viewGroup = parent;
            parent.setOnClickListener(this);
            parent.setOnLongClickListener(this);

            // The listeners are copied once; later calls to the adapter's setters do not reach
            // this holder.
            mListener = adapter.mListener;
            mDownloadListener = adapter.mDownloadListener;

            imgIcon = parent.findViewById(R.id.imgIcon);
            imgTypeIcon = parent.findViewById(R.id.imgTypeIcon);
            imgTypeMore = parent.findViewById(R.id.imgTypeMore);
            txtTitle = parent.findViewById(R.id.txtTitle);
            txtRegion = parent.findViewById(R.id.txtRegion);
            txtDistance = parent.findViewById(R.id.txtDistance);
            btnDownload = parent.findViewById(R.id.btnDownload);
            btnDownload.setOnDownloadButtonListener(this);
            llDistance = parent.findViewById(R.id.llDistance);
            imgLocationIcon = parent.findViewById(R.id.imgLocationIcon);
            flwStats = parent.findViewById(R.id.flwStats);
            txtAvailability = parent.findViewById(R.id.txtAvailability);
            txtAuthorName = parent.findViewById(R.id.txtAuthorName);
            rtbRating = parent.findViewById(R.id.rtbRating);
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row's root view are passed on, and only when a listener is set.
            if(v == viewGroup){
                if (mListener != null) {
                    mListener.onItemClicked(CatalogObjectViewHolder.this);
                }
            } else if(v == btnDownload){
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The long click is consumed only when a listener receives it; otherwise false lets
            // the system handle it.
            if(view == viewGroup){
                if (mListener != null) {
                    mListener.onItemLongClicked(this);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPurchase(View view, double price) {
            // The price reported by the button is not passed on; the listener receives only the
            // holder.
            if(mDownloadListener != null) mDownloadListener.onPurchase(this);
        }

        @Override
        public void onDownload(View view) {
            if(mDownloadListener != null) mDownloadListener.onDownload(this);
        }

        @Override
        public void onUpload(View view) {
            if(mDownloadListener != null) mDownloadListener.onUpload(this);
        }

        @Override
        public void onDelete(View view) {
            if(mDownloadListener != null) mDownloadListener.onDelete(this);
        }

        @Override
        public void onInfo(View view) {
            if(mDownloadListener != null) mDownloadListener.onInfo(this);
        }
    }

    /**
     * Each callback receives the holder of the row whose button fired; its listObject gives the
     * object.
     */
    public interface OnDownloadButtonClickListener {
        public void onPurchase(RecyclerView.ViewHolder item);

        public void onDownload(RecyclerView.ViewHolder item);

        public void onOption(RecyclerView.ViewHolder item);

        public void onDelete(RecyclerView.ViewHolder item);

        public void onUpload(RecyclerView.ViewHolder item);

        public void onInfo(RecyclerView.ViewHolder item);
    }
}
