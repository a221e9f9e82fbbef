package com.fenvelin.libs.util.dialogs.support.v4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.GLVDialog;

/**
 * A dialog of the app on the support library: a title, a caption and up to three buttons (first
 * positive, second negative, third neutral). A pressed button is reported to the host activity by
 * its index, a cancel (back, outside touch) as a dismiss. Subclasses build their own dialog.
 */
public class SimpleDialog extends DialogFragment implements GLVDialog {

    private static final String ARG_TAG = "tag";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_BUTTONS = "buttons";

    public static SimpleDialog newInstance(int tag, String title, String caption, String[] buttons) {
        SimpleDialog dialog = new SimpleDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TAG, tag);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putStringArray(ARG_BUTTONS, buttons);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "dialog" + getDialogTag());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getString(ARG_TITLE) != null) builder.setTitle(args.getString(ARG_TITLE));
        if (args.getString(ARG_CAPTION) != null) builder.setMessage(args.getString(ARG_CAPTION));
        String[] buttons = args.getStringArray(ARG_BUTTONS);
        for (int i = 0; buttons != null && i < buttons.length && i < 3; i++) {
            final int number = i;
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() instanceof ActivitySimpleDialogListener)
                        ((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(SimpleDialog.this, number);
                }
            };
            if (i == 0) builder.setPositiveButton(buttons[i], click);
            else if (i == 1) builder.setNegativeButton(buttons[i], click);
            else builder.setNeutralButton(buttons[i], click);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof ActivitySimpleDialogListener)
            ((ActivitySimpleDialogListener) getActivity()).onDialogDismiss(this);
    }

    @Override
    public int getDialogTag() {
        return getArguments() == null ? 0 : getArguments().getInt(ARG_TAG);
    }

    @Override
    public Bundle getBundle() {
        return new Bundle();
    }
}
