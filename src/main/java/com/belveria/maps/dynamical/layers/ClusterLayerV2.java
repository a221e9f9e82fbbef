/*
 * Shows a list of trails or places as map markers grouped into clusters that follow the map zoom.
 * clusterize stores the list and, unless it is empty, starts one Picasso download per distinct
 * icon URL. Each finished icon is drawn into a pin and cached, and once the cache holds as many
 * entries as there are distinct URLs, the cluster model is rebuilt from those icons. The layer
 * registers itself as a map listener when first attached, and on each zoom change it swaps the
 * shown markers for those the model gives at that zoom, capped at 18. mElements maps each shown
 * marker's "node" attribute to the marker, for the nearby-object lookup and the type check.
 */
package com.belveria.maps.dynamical.layers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;

import com.fenvelin.apps.belveria.R;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.cluster.ClusterModel;
import com.fenvelin.libs.cluster.LocationCentroid;
import com.fenvelin.libs.data.CatalogObject;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GCameraPosition;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapListener;
import com.fenvelin.libs.maps.layers.ObjectLayer;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.maps.markers.GVectorObject;
import com.fenvelin.libs.util.GLog;
import com.fenvelin.libs.util.Geolocalizable;
import com.fenvelin.libs.util.android.AndroidUtils;
import com.fenvelin.libs.util.android.DPI;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.data.CatalogObjectType;
import com.belveria.data.Place;
import com.belveria.data.STCatalogObject;
import com.belveria.data.STCatalogObjectOwner;
import com.belveria.data.Trail;
import com.belveria.maps.cluster.AndroidClusterModelAssembler;
import com.belveria.maps.layers.drawing.PinDrawer;
import com.belveria.maps.utils.MarkerWrapper;
import com.belveria.utils.ComplexDrawableUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClusterLayerV2 extends ObjectLayer implements GMapListener {

    private static final int CLUSTERIZE_RANGE_PIXELS = 64;

    /**
     * Null until the first clustering pass, which is why every method that walks the model checks
     * it first; each pass replaces it whole.
     */
    private ClusterModel<MarkerWrapper> mModel;
    /**
     * Keyed by each shown marker's "node" attribute; getObjectsNearMarker casts these nodes back
     * to STCatalogObject, and cleanIfNotOfType treats a LocationCentroid node as a mismatch.
     */
    private HashMap<Object,GMarker> mElements = new HashMap<>();

    private BBOX mCurBBOX;
    private GCameraPosition mOldCamera = null;
    /**
     * Last zoom seen, compared in onCameraChange so that panning without zooming leaves the
     * markers alone.
     */
    private float mCurZoom;
    private List<STCatalogObject> mItems = new ArrayList<>();
    /**
     * Keys match the strings from getIconUrlForCatalogObject: the plain URL for places, and the
     * URL plus "#" plus the tint for trails; the assembler reads icons from this map.
     */
    private HashMap<String, Bitmap> mCachedIcons = new HashMap<>();
    /** The current list's icon loaders, held here because Picasso keeps only weak references. */
    private List<ClusterLayerBitmapLoader> mLoaders = new ArrayList<>();
    private boolean mClusterEnabled = true;

    public ClusterLayerV2() {
        super();
        setName(this.getClass().getName());
    }

    @Override
    public void setMap(GMap map) {
        // Only the change from detached to attached registers the listener, so passing a map again
        // while attached does not add it twice; the post runs addListener on a later turn of the
        // current thread's looper.
        if (map != null && getMap() == null) {
            mCurZoom = (float) map.getZoom();
            mCurBBOX = map.getBBOX();
            new Handler().post(() -> map.addListener(this));
        } else if (map == null && getMap() != null) {
            // Runs before super.setMap, while getMap() still returns the map being left.
            getMap().removeListener(this);
        }
        super.setMap(map);
    }

    /**
     * Dims every element the model holds at all zoom levels, not only the shown markers, to 20%
     * opacity; showMarkers sets them back to full opacity.
     */
    public void hideMarkers() {
        if (mModel == null) return;
        for (MarkerWrapper m : mModel.getAllElements()) {
            m.getMarker().setAlpha(0.2f);
        }
    }

    public void showMarkers() {
        if (mModel == null) return;
        for (MarkerWrapper m : mModel.getAllElements()) {
            m.getMarker().setAlpha(1f);
        }
    }

    /**
     * Called by a loader once the last distinct icon is cached.
     */
    protected void onBitmapLoadCompleted() {
        internalClusterization();
    }

    @Override
    public void remove() {
        if (getMap()!=null)
            getMap().removeListener(this);
        super.remove();
    }

    @Override
    public void onCameraChange(GCameraPosition position) {
        // Compares the exact float zoom, so a move from 12.3 to 12.7 rebuilds the markers even
        // though both feed level 12.
        if (mCurZoom != position.zoom) {
            mCurZoom = (float) position.zoom;
            setupClusterZoomLevelMarkers();
        }
    }

    private void setupClusterZoomLevelMarkers() {
        if (mModel == null) return;
        mElements.clear();
        clearMarkers();
        // Truncates and caps to the 18 levels the assembler is built with, e.g. zoom 19.4 gives
        // level 18 and 12.9 gives 12.
        int curZoom = Math.min((int)mCurZoom, 18);
        for (MarkerWrapper m : mModel.feedZoomLevel(curZoom)) {
            GMarker marker = m.getMarker();
            // The node becomes the mElements key, so two markers with the same node leave only the
            // later one in the map.
            Object node = marker.getAttribute("node");
            mElements.put(node,marker);
            addMarker(marker);
        }
    }

    public void setClusterEnabled(boolean enabled) {
        // Rebuilds at once from the icons already cached, without downloading again.
        mClusterEnabled = enabled;
        internalClusterization();
    }
    /**
     * Appelé par l'extérieur pour clusteriser
     * @param items La liste des éléments à clusteriser
     */
    public void clusterize(List<STCatalogObject> items) {
        mItems = items;
        GLog.d(this, "Clusterize "+items.size()+" elements");
        // An empty list has no icons to fetch, so the model is rebuilt right away, which removes
        // all markers.
        if (mItems.isEmpty())
            internalClusterization();
        else
            downloadIcons(mItems);
    }

    private void internalClusterization() {
        // Without a map, nothing is built or cleared; mItems still holds the new list.
        if (getMap() == null) return;
        clearMarkers();
        mElements = new HashMap<>();
        // The 18 matches the zoom cap in setupClusterZoomLevelMarkers.
        AndroidClusterModelAssembler modelAssembler = new AndroidClusterModelAssembler(getMap(), 18);
        modelAssembler.setEnabled(mClusterEnabled);
        modelAssembler.setCachedIcons(mCachedIcons);
        ArrayList<Geolocalizable> elements = new ArrayList<>();
        for (STCatalogObject o : mItems) {
            elements.add(o);
        }
        mModel = modelAssembler.assemble(elements);
        setupClusterZoomLevelMarkers();
    }

    /**
     * Trails get an icon URL plus "#" plus a tint in decimal, chosen by the author's label: 1, 2
     * and 3 map to their own colors and any other label keeps colorPrimary. An opaque color is a
     * negative int, so the suffix carries a minus sign, which Integer.parseInt in downloadIcons
     * accepts. Places get a plain URL, and other types get null.
     */
    public static String getIconUrlForCatalogObject(CatalogObject o) {
        if (o instanceof Trail) {
            Trail t = (Trail) o;
            // On retourne le code R.drawable du marker spécifique aux trails
            if (t.getMainCategory()==null) {
                String url = "android.resource://com.fenvelin/drawable/" + AndroidUtils.getResourceNameFromResourceId(R.drawable.class, com.fenvelin.R.drawable.ic_trail_sity_black_24dp);
                int contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorPrimary);
                switch (((STCatalogObjectOwner)o.getAuthor()).getLabel()) {
                    case 1:
                        contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelPro); break;
                    case 2:
                        contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelGuidePlus); break;
                    case 3:
                        contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelGuide); break;
                }
                return url + "#" + contentTint;
            } else {
                String iconUrl = t.getMainCategory().getIconUrl();
                // A category with an empty icon URL falls back to the bundled trail drawable,
                // still tinted by label.
                if (iconUrl.equals(""))
                    iconUrl = "android.resource://com.fenvelin/drawable/"+ AndroidUtils.getResourceNameFromResourceId(R.drawable.class, com.fenvelin.R.drawable.ic_trail_sity_black_24dp);
                int contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorPrimary);
                switch (((STCatalogObjectOwner)o.getAuthor()).getLabel()) {
                    case 1:
                        contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelPro); break;
                    case 2:
                        contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelGuidePlus); break;
                    case 3:
                        contentTint = App.getGlobalResources().getColor(com.fenvelin.R.color.colorLabelGuide); break;
                }
                return iconUrl +"#"+ contentTint;
            }

        } else if (o instanceof Place) {
            Place p = (Place) o;
            String symbolUrl = p.getSymbolUrl();
            // Tries the place's own symbol URL, then its main category's icon, then the bundled
            // place drawable.
            if ((symbolUrl==null || symbolUrl.equals("")) && p.getMainCategory()!=null)
                symbolUrl = p.getMainCategory().getIconUrl();
            if (symbolUrl==null || symbolUrl.equals(""))
                return "android.resource://com.fenvelin/drawable/"+ AndroidUtils.getResourceNameFromResourceId(R.drawable.class, com.fenvelin.R.drawable.ic_place_sity_white_24dp);
            return symbolUrl;
        } else {
            return null;
        }
    }

    /**
     * Distinct URLs in first-seen order; e.g. five trails sharing two icon and label pairs give
     * two URLs, and that count is the cache size that signals completion.
     */
    private ArrayList<String> getUrlsToDownload() {
        ArrayList<String> urls = new ArrayList<>();
        String url;
        for(CatalogObject o : mItems) {
            url = getIconUrlForCatalogObject(o);
            if (!urls.contains(url)) urls.add(url);
        }
        return urls;
    }

    private void downloadIcons(List<STCatalogObject> items) {
        // Cleared first so icons from an earlier list do not count toward completion; its loaders
        // still pending are dropped and their icons ignored.
        mCachedIcons.clear();
        mLoaders.clear();
        List<String> urls = getUrlsToDownload();
        if (items.isEmpty()) return;
        // The style is taken from the first item only, so every icon in a mixed list is drawn in
        // that item's style.
        CatalogObjectType type = CatalogObjectType.Place;
        if (items.get(0) instanceof Trail)
            type = CatalogObjectType.Trail;
        // Download icons from their urls
        Uri uri;
        Integer color;
        for (String url : urls) {
            // Splits at the first "#": the part before is the URI to load, and the part after is
            // the tint.
            if (url.indexOf("#")!=-1) {
                uri = Uri.parse(url.substring(0, url.indexOf("#")));
                color = Integer.parseInt(url.substring(url.indexOf("#")+1));
                new ClusterLayerBitmapLoader(type, color, uri).download();
            } else {
                uri = Uri.parse(url);
                new ClusterLayerBitmapLoader(type, null, uri).download();
            }
        }
    }

    /**
     * Looks at one key only, whichever the HashMap iterates first. It empties the layer when that
     * key is not of the given type or is a cluster centroid; an empty layer is left as it is.
     */
    public void cleanIfNotOfType(Class type) {
        if (mElements.isEmpty()) return;
        Object first = mElements.keySet().iterator().next();
        if (first != null) {
            Class c = first.getClass();
            if (!type.isAssignableFrom(c) || first instanceof LocationCentroid) {
                clusterize(new ArrayList<>());
            }
        }
    }

    public List<STCatalogObject> getObjectsNearMarker(GMarker marker) {
        ArrayList<STCatalogObject> objects = new ArrayList<>();
        // Markers whose position is within 30 m of the given marker count as near, including the
        // marker itself.
        double distance_max_meters = 30.0;
        for (GMarker m : mElements.values()) {
            if (GeoUtils.distanceBetween(marker.getPosition().getLatitude(), marker.getPosition().getLongitude(), m.getPosition().getLatitude(), m.getPosition().getLongitude()) < distance_max_meters) {
                Object node = m.getAttribute("node");
                if (node!=null)
                    objects.add((STCatalogObject) node);
            }
        }
        Object node = marker.getAttribute("node");
        // Removing first and then inserting at index 0 puts the given marker's own object first
        // and only once.
        objects.remove(node);
        objects.add(0, (STCatalogObject) node);
        return objects;
    }



    /**
     * Only onCameraChange acts on map events; this and the remaining listener callbacks do
     * nothing.
     */
    @Override
    public void onGPSLocationChange(Location l) {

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
    public void onMapZoomed() {

    }

    @Override
    public void onCameraMove() {

    }


    @Override
    public void onMapReady() {

    }

    @Override
    public void onMapClick(GLatLng e) {

    }

    @Override
    public void onNativeMarkerClick(Object o) {

    }

    @Override
    public void onMarkerClick(GVectorObject m) {

    }

    @Override
    public void onMarkerDrag(GVectorObject m) {

    }

    @Override
    public void onMarkerDragStart(GVectorObject m) {

    }

    @Override
    public void onMarkerDragEnd(GVectorObject m) {

    }

    @Override
    public void onMarkerTrigger(GVectorObject m) {

    }

    @Override
    public void onMarkerLongClick(GVectorObject m) {

    }

    @Override
    public void onUserInteractionOnMap(boolean userInteracting) {

    }

    @Override
    public void onMapLongClick(GLatLng e) {

    }

    @Override
    public void onMapTouched(MotionEvent e) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onNativeInfoWindowClick(Object o) {

    }

    @Override
    public void onInfoWindowClick(GVectorObject m) {

    }

    @Override
    public void onMapError(int error) {

    }

    /**
     * One loader per distinct URL. Success and failure both end in prepareBitmap, so each URL
     * fills one cache slot.
     */
    public final class ClusterLayerBitmapLoader implements Target {
        private Uri mUri;
        private CatalogObjectType mType;
        private Integer mColor;
        public ClusterLayerBitmapLoader(CatalogObjectType type, Integer color, Uri uri) {
            mUri = uri;
            mType = type;
            mColor = color;
        }
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            prepareBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load uses the error drawable set in download, so completion can still be
            // reached.
            prepareBitmap(ComplexDrawableUtils.drawableToBitmap(errorDrawable));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        private void prepareBitmap(Bitmap b) {
            // Returns for loaders that a later downloadIcons call dropped, so their icons never
            // enter the current cache.
            if (!mLoaders.contains(this)) return;
            // Trail pins are 50 dp with 26 dp content, and the decoration is tinted by the label
            // color parsed from the URL, or by colorPrimary.
            if (mType == CatalogObjectType.Trail) {
                Bitmap bg = ComplexDrawableUtils.drawableToBitmap(App.getGlobalResources().getDrawable(com.fenvelin.R.drawable.ic_map_pin_black_24dp));
                PinDrawer pd = new PinDrawer(bg, b);
                pd.setSize(DPI.toPixels(50f), DPI.toPixels(50f));
                pd.setPinContentSize(DPI.toPixels(26f), DPI.toPixels(26f));
                pd.setPinContentOffset(DPI.toPixels(2f), DPI.toPixels(0f));
                pd.setPinContentTint(Color.WHITE);
                if (mColor!=null) {
                    pd.setPinDecorationTint(mColor);
                } else {
                    pd.setPinDecorationTint(App.getGlobalResources().getColor(com.fenvelin.R.color.colorPrimary));
                }
                pd.setBorderTint(Color.WHITE);
                b = pd.drawBitmap();
                // Trail URLs always carry a tint, so this key equals the string the loader was
                // created from.
                mCachedIcons.put(mUri.toString()+"#"+mColor, b);
            } else if (mType == CatalogObjectType.Place) {
                Bitmap bgBitmap = ComplexDrawableUtils.drawableToBitmap(App.getGlobalResources().getDrawable(com.fenvelin.R.drawable.ic_place_sity_black_bg_24dp));
                PinDrawer pd = new PinDrawer(bgBitmap, b);
                pd.setSize(DPI.toPixels(27f), DPI.toPixels(27f));
                pd.setPinContentSize(DPI.toPixels(20f), DPI.toPixels(20f));
                pd.setPinContentOffset(DPI.toPixels(2f), DPI.toPixels(2f));
                pd.setPinContentTint(Color.WHITE);
                pd.setPinDecorationTint(App.getGlobalResources().getColor(com.fenvelin.R.color.colorPrimary));
                pd.setBorderTint(Color.WHITE);
                b = pd.drawBitmap();
                mCachedIcons.put(mUri.toString(), b);
            }
            // Recomputes the distinct URLs from the current mItems and rebuilds only when every
            // one has a cached icon; e.g. with two URLs, the second icon to arrive triggers the
            // rebuild.
            if (getUrlsToDownload().size() == mCachedIcons.size()) {
                onBitmapLoadCompleted();
            }
        }

        public void download() {
            // Added before into() so that a bitmap Picasso delivers at once from its memory cache
            // already passes the membership check in prepareBitmap.
            mLoaders.add(this);
            if (mType == CatalogObjectType.Trail)
                Picasso.with(App.getApplication()).load(mUri).placeholder(com.fenvelin.R.drawable.ic_trail_sity_black_24dp).error(com.fenvelin.R.drawable.ic_trail_sity_black_24dp).into(this);
            else
                Picasso.with(App.getApplication()).load(mUri).placeholder(com.fenvelin.R.drawable.ic_place_sity_white_24dp).error(com.fenvelin.R.drawable.ic_place_sity_white_24dp).into(this);

        }
    }
}
