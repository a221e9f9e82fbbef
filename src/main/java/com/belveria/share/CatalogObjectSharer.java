/*
 * Turns a Trail or Place into a plain-text share through the system chooser. The message pairs a
 * localized sentence with a web link built from the device language and the object's ID.
 */
package com.belveria.share;

import android.app.Activity;
import android.support.v4.app.ShareCompat;

import com.fenvelin.libs.app.App;
import com.belveria.R;
import com.belveria.data.Place;
import com.belveria.data.Trail;

import java.util.Locale;

public class CatalogObjectSharer
{

    /**
     * Only Trail and Place are shared; other objects do nothing. The parameter is
     * com.belveria.data.UserSharable, not the interface in this package.
     */
    public void share(Activity activity, com.belveria.data.UserSharable object)
    {

        if (object instanceof Trail){
            Trail trail = (Trail) object;
            String sentence = App.getGlobalResources().getString(R.string.share_trail, trail.getName());
            // The link uses the language code of the default locale and ends with "---" after the
            // ID; for a trail with ID 42 on a French device the path is /fr/trails/42---.
            String url = "https://beta.hikeportal.example/" + Locale.getDefault().getLanguage() + "/trails/" + trail.getID() + "---";

            // The body is the sentence, a space and the link, and the subject is a prefix followed
            // by the name.
            ShareCompat.IntentBuilder.from(activity)
                    .setText(sentence + " " + url)
                    .setSubject("Sitytrail - " + trail.getName())
                    .setType("text/plain")
                    .setChooserTitle(R.string.share)
                    .startChooser();
        }
        else if (object instanceof Place) {
            Place place = (Place) object;
            String sentence = App.getGlobalResources().getString(R.string.share_place, place.getName());
            String url = "https://beta.hikeportal.example/" + Locale.getDefault().getLanguage() + "/pois/" + place.getID() + "---";

            ShareCompat.IntentBuilder.from(activity)
                    .setText(sentence + " " + url)
                    .setSubject("Sitytrail - " + place.getName())
                    .setType("text/plain")
                    .setChooserTitle(R.string.share)
                    .startChooser();
        }
    }
}
