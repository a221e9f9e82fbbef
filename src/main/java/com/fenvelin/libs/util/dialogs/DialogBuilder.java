/*
 * Gathers a dialog tag, title, caption and button labels into one argument Bundle; build hands
 * that Bundle to a new MessageDialog and shows it on the activity. MessageDialog creates its
 * AlertDialog from those arguments in onCreateDialog, so the texts are kept when the fragment is
 * recreated. A button click reaches the activity with the button's index only when the activity
 * implements ActivitySimpleDialogListener.
 */
package com.fenvelin.libs.util.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.fenvelin.libs.util.dialogs.support.v4.SimpleDialog;

/**
 * Builds and shows a message dialog with up to three buttons. The button pressed (its index in
 * setButtons) goes to the activity when it is an ActivitySimpleDialogListener.
 */
public class DialogBuilder {

    private final FragmentActivity mActivity;
    private final Bundle mArgs = new Bundle();

    public DialogBuilder(FragmentActivity activity, int dialogTag) {
        mActivity = activity;
        mArgs.putInt(MessageDialog.ARG_TAG, dialogTag);
    }

    public DialogBuilder setTitle(int resId) {
        // A resource id of 0 stores no title, and setCaption treats 0 the same way.
        if (resId != 0) mArgs.putString(MessageDialog.ARG_TITLE, mActivity.getString(resId));
        return this;
    }

    public DialogBuilder setCaption(int resId) {
        if (resId != 0) mArgs.putString(MessageDialog.ARG_CAPTION, mActivity.getString(resId));
        return this;
    }

    /**
     * @param labelResIds the labels of the positive, negative and neutral buttons, in that order
     */
    public DialogBuilder setButtons(int[] labelResIds) {
        String[] labels = new String[labelResIds.length];
        // Every id is resolved right away and must name a string resource; unlike setTitle, a 0 id
        // is not skipped here.
        for (int i = 0; i < labels.length; i++) labels[i] = mActivity.getString(labelResIds[i]);
        mArgs.putStringArray(MessageDialog.ARG_BUTTONS, labels);
        return this;
    }

    /**
     * Shows the dialog.
     */
    public SimpleDialog build() {
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(mArgs);
        dialog.show(mActivity);
        return dialog;
    }

    /** A dialog of texts: title, caption and button labels (ARG_*) given in its arguments. */
    public static class MessageDialog extends SimpleDialog {
        public static final String ARG_TAG = "tag";
        public static final String ARG_TITLE = "title";
        public static final String ARG_CAPTION = "caption";
        public static final String ARG_BUTTONS = "buttons";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString(ARG_TITLE))
                    .setMessage(getArguments().getString(ARG_CAPTION));
            String[] buttons = getArguments().getStringArray(ARG_BUTTONS);
            if (buttons != null) {
                // An AlertDialog has one positive, one negative and one neutral slot, so labels
                // past the third are ignored; index 0 is positive, 1 negative and 2 neutral.
                for (int i = 0; i < buttons.length && i < 3; i++) {
                    // The listener reports this final copy of i, so with labels {Yes, No} a click
                    // on No reports 1.
                    final int number = i;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is looked up at click time; a detached fragment gives
                            // null, which fails the instanceof test, so nothing is called.
                            if (getActivity() instanceof ActivitySimpleDialogListener) {
                                ((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(MessageDialog.this, number);
                            }
                        }
                    };
                    if (i == 0) builder.setPositiveButton(buttons[i], listener);
                    else if (i == 1) builder.setNegativeButton(buttons[i], listener);
                    else builder.setNeutralButton(buttons[i], listener);
                }
            }
            return builder.create();
        }

        @Override
        public int getDialogTag() {
            // Bundle.getInt gives 0 when no tag was stored.
            return getArguments().getInt(ARG_TAG);
        }

        @Override
        public Bundle getBundle() {
            // A message dialog gives back no data, so each call returns a new empty Bundle.
            return new Bundle();
        }
    }
}
