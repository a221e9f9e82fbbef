/*
 * Shows a confirm dialog for one product and starts its purchase through BillingManager when the
 * user accepts. Everything it needs is in its argument bundle, set by newInstanceWithUrl, so
 * instances must be made through that method: show, getProduct and buy all read getArguments().
 * When billing answers, the result is recorded in GLVAboDataManager under the group key, and a
 * toast says whether the product is paid.
 */
package com.fenvelin.libs.abo.ui.screens.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.belveria.R;
import com.fenvelin.libs.abo.GLVAboDataManager;
import com.fenvelin.libs.abo.GLVAboSubscriptiongroupResult;
import com.fenvelin.libs.abo.billing.BillingManager;

import java.util.Date;

/**
 * The shop for one product, given by its shop page URL (the product is the page's "tag"): buying
 * goes through the billing service, whose answer is kept by GLVAboDataManager (under the given
 * subscription group, else under the product) and told to the user.
 */
public class StoreDialogFragment extends DialogFragment {

    /**
     * The request code is used only to build the fragment-manager tag in show.
     */
    private static final String ARG_REQUEST_CODE = "requestCode";
    private static final String ARG_URL = "url";
    private static final String ARG_GROUP = "group";

    public static StoreDialogFragment newInstanceWithUrl(int requestCode, String url) {
        // Passes a null group, so buy later keys the result by the product.
        return newInstanceWithUrl(requestCode, url, null);
    }

    public static StoreDialogFragment newInstanceWithUrl(int requestCode, String url, String group) {
        StoreDialogFragment dialog = new StoreDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_URL, url);
        // The group is always put, even when null; Bundle.getString with a default still returns
        // that default for a null value, which buy relies on.
        args.putString(ARG_GROUP, group);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentActivity activity) {
        // A request code of 3 gives the tag "store3", so two dialogs with different codes can be
        // shown at the same time.
        show(activity.getSupportFragmentManager(), "store" + getArguments().getInt(ARG_REQUEST_CODE));
    }

    /** The product of the shop page: its tag parameter, else the page itself. */
    public String getProduct() {
        // For a page such as "shop/page?tag=premium" this returns "premium"; with no tag parameter
        // it returns the whole URL, and it returns null only when no URL was given.
        String url = getArguments().getString(ARG_URL);
        String tag = url == null ? null : Uri.parse(url).getQueryParameter("tag");
        return tag != null ? tag : url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.store_title)
                .setMessage(getString(R.string.store_message, getProduct()))
                .setPositiveButton(R.string.store_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void buy() {
        // The activity is taken now because the billing callback can run after the dialog is gone,
        // when getActivity() may return null.
        final FragmentActivity activity = getActivity();
        // Falls back to the product when no group was given: a null group with tag "premium"
        // stores the result under "premium".
        final String group = getArguments().getString(ARG_GROUP, getProduct());
        BillingManager.instance().purchase(activity, getProduct(), new BillingManager.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(String product, Date paidUntil) {
                // The product passed to the callback is not used; the result is always keyed by
                // the group chosen before the purchase started.
                GLVAboSubscriptiongroupResult result = GLVAboDataManager.instance().onPurchaseFinished(group, paidUntil);
                // A null paidUntil gives a result with no activation, so the "not paid" message is
                // shown.
                Toast.makeText(activity, result.getActivation() == null ? R.string.store_not_paid : R.string.store_paid,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
