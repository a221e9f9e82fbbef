package com.belveria.data.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belveria.data.Community;
import com.belveria.data.User;
import com.belveria.data.UserAuth;

import java.util.ArrayList;

/**
 * Who may own an object the user edits, by name: the signed-in user first, then the given
 * communities (those the user may publish in).
 */
public class CatalogObjectOwnerSpinnerAdapter extends ArrayAdapter<String> {

    public CatalogObjectOwnerSpinnerAdapter(Context context, ArrayList<Community> communities) {
        super(context, android.R.layout.simple_list_item_1);
        User user = UserAuth.authenticatedUser();
        if (user != null) add(user.getName());
        for (Community community : communities) {
            add(community.getName());
        }
    }
}
