package com.fenvelin.libs.util.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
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
    public static SimpleTextDialog displaySimpleDialog(FragmentActivity activity, int tag, String title, String message, String[] buttons) {
        SimpleTextDialog dialog = new SimpleTextDialog();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        args.putString("title", title);
        args.putString("message", message);
        args.putStringArray("buttons", buttons);
        dialog.setArguments(args);
        dialog.show(activity);
        return dialog;
    }

    public static class SimpleTextDialog extends SimpleDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"));
            String[] buttons = getArguments().getStringArray("buttons");
            for (int i = 0; buttons != null && i < buttons.length && i < 3; i++) {
                final int number = i;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof ActivitySimpleDialogListener) {
                            ((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(SimpleTextDialog.this, number);
                        }
                    }
                };
                if (i == 0) builder.setPositiveButton(buttons[i], listener);
                else if (i == 1) builder.setNegativeButton(buttons[i], listener);
                else builder.setNeutralButton(buttons[i], listener);
            }
            return builder.create();
        }

        @Override
        public int getDialogTag() {
            return getArguments().getInt("tag");
        }

        @Override
        public Bundle getBundle() {
            return new Bundle();
        }
    }
}
