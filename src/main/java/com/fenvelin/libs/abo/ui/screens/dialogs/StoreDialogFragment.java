package com.fenvelin.libs.abo.ui.screens.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * The shop dialog: shows the shop page of a URL; answers under its request code.
 */
public class StoreDialogFragment extends DialogFragment {

    public static StoreDialogFragment newInstanceWithUrl(int requestCode, String url) {
        StoreDialogFragment fragment = new StoreDialogFragment();
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "store");
    }
}
