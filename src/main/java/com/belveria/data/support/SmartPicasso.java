package com.belveria.data.support;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Picasso with the options of the app's pictures set in any order: a placeholder, a target size and
 * how the picture fits it.
 */
public class SmartPicasso {

    /** The picture is scaled as it is. */
    public static final int MODE_NONE = 0;
    /** The picture fills the size and is cropped. */
    public static final int MODE_CENTER_CROP = 1;
    /** The whole picture fits in the size. */
    public static final int MODE_CENTER_INSIDE = 2;

    private final Context mContext;

    private SmartPicasso(Context context) {
        mContext = context;
    }

    public static SmartPicasso withContext(Context context) {
        return new SmartPicasso(context);
    }

    public Request load(Uri uri) {
        return new Request(Picasso.with(mContext), uri);
    }

    public static class Request {
        private final Picasso mPicasso;
        private final Uri mUri;
        private int mPlaceholder;
        private int mWidth;
        private int mHeight;
        private int mMode = MODE_NONE;

        Request(Picasso picasso, Uri uri) {
            mPicasso = picasso;
            mUri = uri;
        }

        public Request placeholder(int resId) {
            mPlaceholder = resId;
            return this;
        }

        public Request size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * @param mode MODE_NONE, MODE_CENTER_CROP or MODE_CENTER_INSIDE
         */
        public Request mode(int mode) {
            mMode = mode;
            return this;
        }

        public void into(ImageView target) {
            RequestCreator request = mPicasso.load(mUri);
            if (mPlaceholder != 0) request.placeholder(mPlaceholder).error(mPlaceholder);
            if (mWidth > 0 && mHeight > 0) {
                request.resize(mWidth, mHeight);
                if (mMode == MODE_CENTER_CROP) request.centerCrop();
                else if (mMode == MODE_CENTER_INSIDE) request.centerInside();
            }
            request.into(target);
        }
    }
}
