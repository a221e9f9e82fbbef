package com.fenvelin.libs.util.dialogs;

import android.support.v4.app.FragmentActivity;

import com.fenvelin.libs.util.dialogs.support.v4.SimpleDialog;

/**
 * Builds and shows a SimpleDialog over an activity; its buttons are reported to the activity (an
 * ActivitySimpleDialogListener) under the dialog's tag.
 */
public class DialogBuilder {

    private final FragmentActivity mActivity;
    private final int mTag;
    private String mTitle;
    private String mCaption;
    private String[] mButtons = new String[0];

    public DialogBuilder(FragmentActivity activity, int dialogTag) {
        mActivity = activity;
        mTag = dialogTag;
    }

    public DialogBuilder setTitle(int resId) {
        mTitle = mActivity.getString(resId);
        return this;
    }

    public DialogBuilder setCaption(int resId) {
        mCaption = mActivity.getString(resId);
        return this;
    }

    /**
     * @param labelResIds the labels, in the order their numbers are reported (0 the first)
     */
    public DialogBuilder setButtons(int[] labelResIds) {
        mButtons = new String[labelResIds.length];
        for (int i = 0; i < labelResIds.length; i++) mButtons[i] = mActivity.getString(labelResIds[i]);
        return this;
    }

    /** Shows the dialog. */
    public SimpleDialog build() {
        SimpleDialog dialog = SimpleDialog.newInstance(mTag, mTitle, mCaption, mButtons);
        dialog.show(mActivity);
        return dialog;
    }
}
