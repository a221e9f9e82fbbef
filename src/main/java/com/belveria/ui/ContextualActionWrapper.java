package com.belveria.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.belveria.R;
import com.belveria.data.CatalogObject;
import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.UserSharable;
import com.belveria.share.CatalogObjectSharer;
import com.belveria.ui.screens.CatalogObjectDetailsActivity;

/**
 * The actions offered on a trail or place of a list (long press, or the row's option button):
 * open its details, share it.
 */
public class ContextualActionWrapper {

    public static final String MODE_DEFAULT = "default";
    public static final String MODE_IN_FOLDER = "inFolder";

    public static void presentContextualActionDialog(Activity activity, CatalogObject object) {
        presentContextualActionDialog(activity, object, MODE_DEFAULT);
    }

    /**
     * @param mode MODE_DEFAULT, or MODE_IN_FOLDER for an object listed in a folder of the user
     */
    public static void presentContextualActionDialog(final Activity activity, final CatalogObject object, String mode) {
        String[] actions = {activity.getString(R.string.word_details), activity.getString(R.string.share)};
        new AlertDialog.Builder(activity)
                .setTitle(object.getTitle())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(activity, CatalogObjectDetailsActivity.class);
                            if (object instanceof Trail) intent.putExtra(CatalogObjectDetailsActivity.EXTRA_TRAIL, (Trail) object);
                            else if (object instanceof Place) intent.putExtra(CatalogObjectDetailsActivity.EXTRA_PLACE, (Place) object);
                            activity.startActivity(intent);
                        } else if (object instanceof UserSharable) {
                            new CatalogObjectSharer().share(activity, (UserSharable) object);
                        }
                    }
                })
                .show();
    }
}
