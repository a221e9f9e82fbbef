package com.fenvelin.libs.util.dialogs.support.v4;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.GLVDialog;

/**
 * Base of the app's dialogs: shown on an activity under their tag; a dismissal without a button
 * (back, touch outside) is told to the activity when it is an ActivitySimpleDialogListener.
 */
public abstract class SimpleDialog extends DialogFragment implements GLVDialog {

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "dialog" + getDialogTag());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof ActivitySimpleDialogListener) {
            ((ActivitySimpleDialogListener) getActivity()).onDialogDismiss(this);
        }
    }
}
