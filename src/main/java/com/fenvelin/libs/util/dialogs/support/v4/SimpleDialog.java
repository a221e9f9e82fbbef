package com.fenvelin.libs.util.dialogs.support.v4;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.GLVDialog;

/**
 * Base of the app's dialogs (support library fragments): shown on an activity under their tag;
 * their dismissal is reported to the activity when it is an ActivitySimpleDialogListener.
 */
public abstract class SimpleDialog extends DialogFragment implements GLVDialog {

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ActivitySimpleDialogListener) {
            ((ActivitySimpleDialogListener) getActivity()).onDialogDismiss(this);
        }
    }
}
