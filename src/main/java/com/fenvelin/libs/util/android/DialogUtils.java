package com.fenvelin.libs.util.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvelin.libs.util.dialogs.DialogBuilder;
import com.fenvelin.libs.util.dialogs.support.v4.SimpleDialog;

/**
 * Shows plain text dialogs whose buttons are reported to the activity (an
 * ActivitySimpleDialogListener) under the dialog's tag.
 */
public class DialogUtils {

    /**
     * Shows a dialog with a title, a message and up to three buttons; the activity gets the
     * index of the pressed button in buttons.
     */
    public static SimpleDialog displaySimpleDialog(FragmentActivity activity, int tag, String title, String message, String[] buttons) {
        DialogBuilder.MessageDialog dialog = new DialogBuilder.MessageDialog();
        Bundle args = new Bundle();
        args.putInt(DialogBuilder.MessageDialog.ARG_TAG, tag);
        args.putString(DialogBuilder.MessageDialog.ARG_TITLE, title);
        args.putString(DialogBuilder.MessageDialog.ARG_CAPTION, message);
        args.putStringArray(DialogBuilder.MessageDialog.ARG_BUTTONS, buttons);
        dialog.setArguments(args);
        dialog.show(activity);
        return dialog;
    }
}
