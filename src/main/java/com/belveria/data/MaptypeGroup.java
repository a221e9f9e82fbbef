/*
 * Holds one subscription group's name, id, shop URL, subscribed flag, expiry date and auto-renew
 * flag, and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order, since a Parcel is read back in the
 * order it was written. buildBuyDialog turns the shop URL into a store dialog, with the URL chosen
 * by build flavour.
 */
package com.belveria.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvelin.abo.GLVAboUrls;
import com.fenvelin.libs.abo.ui.screens.dialogs.StoreDialogFragment;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.util.android.CompileInfo;
import com.belveria.BuildConfig;

import java.util.Date;

public class MaptypeGroup implements Parcelable {

    private String mName;
    private String mGroupId;
    private String mMobileShopUrl;
    private boolean mSubscribed;
    private Date mExpirationDate;
    private boolean mAutoRenew;

    public MaptypeGroup() {
    }

    protected MaptypeGroup(Parcel in) {
        mName = in.readString();
        mGroupId = in.readString();
        mMobileShopUrl = in.readString();
        mSubscribed = in.readByte() != 0;
        // The expiry date travels as epoch milliseconds, and -1 stands for no date. This matches
        // the -1 that writeToParcel writes when mExpirationDate is null.
        long dateLong = in.readLong();
        if(dateLong != -1) {
            mExpirationDate = new Date(dateLong);
        }
        else {
            mExpirationDate = null;
        }
        mAutoRenew = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel. It delegates to the
     * Parcel constructor, so it needs no field logic of its own.
     */
    public static final Creator<MaptypeGroup> CREATOR = new Creator<MaptypeGroup>() {
        @Override
        public MaptypeGroup createFromParcel(Parcel in) {
            return new MaptypeGroup(in);
        }

        @Override
        public MaptypeGroup[] newArray(int size) {
            return new MaptypeGroup[size];
        }
    };

    public void setName(String value) {
        mName = value;
    }

    public String getName() {
        return mName;
    }

    public void setGroupId(String value) {
        mGroupId = value;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setMobileShopUrl(String value) {
        mMobileShopUrl = value;
    }

    public String getMobileShopUrl() {
        return mMobileShopUrl;
    }

    public void setSubscribed(boolean value) {
        mSubscribed = value;
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }

    public void setExpirationDate(Date value) {
        mExpirationDate = value;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setAutoRenew(boolean value) {
        mAutoRenew = value;
    }

    public boolean isAutoRenew() {
        return mAutoRenew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: name, group id, shop URL, subscribed
        // byte, expiry long, auto-renew byte.
        dest.writeString(mName);
        dest.writeString(mGroupId);
        dest.writeString(mMobileShopUrl);
        dest.writeByte((byte) (mSubscribed ? 1 : 0));
        if(mExpirationDate != null) {
            dest.writeLong(mExpirationDate.getTime());
        }
        else {
            dest.writeLong(-1);
        }
        dest.writeByte((byte) (mAutoRenew ? 1 : 0));
    }

    public StoreDialogFragment buildBuyDialog(int requestCode) {
        boolean developerMode = false;

        if(!CompileInfo.instance().isDebug()) {
            developerMode = App.getPreferences().getBoolean("app.devMode.enabled", false);
        }

        // Google Play builds (PUBLISH_GOOGLE == 1) keep only the "tag" query parameter of the shop
        // URL and rebuild the URL under a fixed category. For a shop URL ending "?tag=abc", tag is
        // "abc". Other builds open mMobileShopUrl unchanged.
        boolean isGooglePlayBuild = BuildConfig.PUBLISH_GOOGLE == 1;

        if (isGooglePlayBuild) {
            Uri uri = Uri.parse(mMobileShopUrl);
            String tag = uri.getQueryParameter("tag");
            String url = GLVAboUrls.getMobileURLForCategoryAndTag("SITYTRAILPREMIUM", tag);
            return StoreDialogFragment.newInstanceWithUrl(requestCode, url);
        }
        else {
            return StoreDialogFragment.newInstanceWithUrl(requestCode, mMobileShopUrl);
        }
    }
}
