package com.belveria.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvelin.abo.GLVAboUrls;
import com.fenvelin.libs.abo.ui.screens.dialogs.StoreDialogFragment;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.StringUtils;
import com.fenvelin.libs.util.android.CompileInfo;
import com.belveria.maps.SITYMapType;

import java.util.Date;

public class Maptype implements Parcelable {

    private String     maptypeId;
    private String     name;

    /**
     * Until set, the layer counts as not subscribed and has no expiration date.
     */
    private boolean    subscribed             = false;
    private Date       subscriptionExpiration = null;

    private String     url;
    private String     type;
    private String     style;
    /**
     * Zoom bounds copied into the SITYMapType by getTMSMaptype and written to the parcel as plain
     * ints.
     */
    private Integer    minzoom;
    private Integer    maxzoom;

    private String     thumbnailUrl;
    private String     copyright;
    private String     copyrightUrl;

    private String     status;
    /**
     * Store link returned by getBuyUrl; in test mode buildBuyDialog keeps only its "tag" query
     * parameter.
     */
    private String     mMobileShopUrl;
    /**
     * Decides the tile size reported by getTileSize and is handed to the SITYMapType as well.
     */
    private boolean    mHD;
    private boolean    mAllowDeepDownload;
    private boolean    mDownloadable;

    /**
     * Written and read as a nested Parcelable at the end of the field sequence.
     */
    private MaptypeGroup mGroup;

    public Maptype() {
    }

    public Maptype(String maptypeId) {
        this.maptypeId = maptypeId;
    }

    public String getMaptypeId() {
        return maptypeId;
    }

    public void setMaptypeId(String maptypeId) {
        this.maptypeId = maptypeId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The style (JSON text) of a "STYLED" map type. */
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getMinzoom() {
        return minzoom;
    }

    public void setMinzoom(Integer minzoom) {
        this.minzoom = minzoom;
    }

    public Integer getMaxzoom() {
        return maxzoom;
    }

    public void setMaxzoom(Integer maxzoom) {
        this.maxzoom = maxzoom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuyUrl() {
        return mMobileShopUrl;
    }

    public void setMobileShopUrl(String storeUrl) {
        this.mMobileShopUrl = storeUrl;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public Date getSubscriptionExpiration() {
        return subscriptionExpiration;
    }

    public void setHD(boolean hd) {
        mHD = hd;
    }

    public boolean isHD() {
        return mHD;
    }

    public void setAllowDeepDownload(boolean allowDeepDownload) {
        mAllowDeepDownload = allowDeepDownload;
    }

    public boolean isAllowDeepDownload() {
        return mAllowDeepDownload;
    }

    public void setDownloadable(boolean downloadable) {
        mDownloadable = downloadable;
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    /**
     * An HD layer uses 512-pixel tiles and any other layer 256-pixel tiles.
     */
    public int getTileSize() {
        return isHD() ? 512 : 256;
    }

    public void setGroup(MaptypeGroup group) {
        mGroup = group;
    }

    public MaptypeGroup getGroup() {
        return mGroup;
    }

    public void setSubscriptionExpiration(Date subscriptionExpiration) {
        this.subscriptionExpiration = subscriptionExpiration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read or write
     * without the other shifts every later value. The subscribed flag travels as an int, while the
     * three later flags travel as single bytes, and each side must use the same width.
     */
    protected Maptype(Parcel p) {
        this.maptypeId = p.readString();
        this.url = p.readString();
        this.type = p.readString();
        this.status = p.readString();
        this.minzoom = p.readInt();
        this.maxzoom = p.readInt();
        this.name = p.readString();
        this.mMobileShopUrl = p.readString();
        this.subscribed = p.readInt() != 0;
        long l = p.readLong();
        // -1 marks a missing expiration date
        if(l != -1) {
            this.subscriptionExpiration = new Date(l);
        }
        this.thumbnailUrl = p.readString();
        this.copyright = p.readString();
        this.copyrightUrl = p.readString();
        this.mHD = p.readByte() != 0;
        this.mDownloadable = p.readByte() != 0;
        this.mAllowDeepDownload = p.readByte() != 0;
        // The class loader of MaptypeGroup is passed so the nested object can be rebuilt.
        this.mGroup = p.readParcelable(MaptypeGroup.class.getClassLoader());
        this.style = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.maptypeId);
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeInt(this.minzoom);
        dest.writeInt(this.maxzoom);
        dest.writeString(this.name);
        dest.writeString(this.mMobileShopUrl);
        dest.writeInt(this.subscribed ? 1 : 0);
        // A null expiration is written as the -1 marker that the Parcel constructor turns back
        // into null.
        if(this.subscriptionExpiration == null) {
            dest.writeLong(-1);
        } else {
            dest.writeLong(this.subscriptionExpiration.getTime());
        }
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.copyright);
        dest.writeString(this.copyrightUrl);
        dest.writeByte((byte) (mHD ? 1 : 0));
        dest.writeByte((byte) (mDownloadable ? 1 : 0));
        dest.writeByte((byte) (mAllowDeepDownload ? 1 : 0));
        dest.writeParcelable(mGroup, 0);
        dest.writeString(this.style);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Maptype> CREATOR = new Parcelable.Creator<Maptype>() {
        @Override
        public Maptype createFromParcel(Parcel p) {
            return new Maptype(p);
        }

        @Override
        public Maptype[] newArray(int size) {
            return new Maptype[size];
        }
    };

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * A null url becomes a blank string through nullToBlank before it reaches the SITYMapType; the
     * id, zoom bounds and HD flag are copied unchanged.
     */
    public SITYMapType getTMSMaptype() {
        SITYMapType tmsOverlay = new SITYMapType(StringUtils.nullToBlank(url), maptypeId);
        tmsOverlay.setMinZoom(minzoom);
        tmsOverlay.setMaxZoom(maxzoom);
        tmsOverlay.setHD(isHD());
        return tmsOverlay;
    }

    /**
     * The request code is passed straight to the dialog so the caller can match its result. In
     * test mode, with a shop URL whose tag parameter is x, the dialog opens the URL GLVAboUrls
     * gives for category "TEST" and tag x; otherwise it opens the shop URL itself.
     */
    public StoreDialogFragment buildBuyDialog(int requestCode) {
        // Test mode applies in debug builds, or when the "app.devMode.enabled" preference is true;
        // it defaults to false when the preference is absent.
        boolean buyInTest = CompileInfo.instance().isDebug() || App.getPreferences().getBoolean("app.devMode.enabled", false);
        if (buyInTest) {
            return StoreDialogFragment.newInstanceWithUrl(requestCode, GLVAboUrls.getMobileURLForCategoryAndTag("TEST", Uri.parse(mMobileShopUrl).getQueryParameter("tag")));
        } else {
            return StoreDialogFragment.newInstanceWithUrl(requestCode, mMobileShopUrl);
        }
    }


    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getCopyrightUrl() {
        return copyrightUrl;
    }

    public void setCopyrightUrl(String copyrightUrl) {
        this.copyrightUrl = copyrightUrl;
    }

}
