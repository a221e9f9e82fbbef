package com.fenvelin.libs.util.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

/**
 * Resources as URIs, for loaders that take a URI (Picasso).
 */
public class ResourceUtils {

    /** android.resource://&lt;package&gt;/&lt;type&gt;/&lt;name&gt; of the app's resource resId. */
    public static String resourceToUriString(Context context, int resId) {
        Resources resources = context.getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                + "/" + resources.getResourceTypeName(resId)
                + "/" + resources.getResourceEntryName(resId);
    }
}
