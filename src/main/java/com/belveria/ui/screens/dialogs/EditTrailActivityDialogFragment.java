package com.belveria.ui.screens.dialogs;

import android.os.Bundle;

import com.belveria.data.TrailActivity;

/**
 * Changes a trail activity: the add dialog opened on the activity at the given position of the
 * trail's list; OK hands back the changed activity ("activity") with that position ("position").
 */
public class EditTrailActivityDialogFragment extends AddTrailActivityDialogFragment {

    public static EditTrailActivityDialogFragment newInstance(int tag, TrailActivity activity, int position) {
        EditTrailActivityDialogFragment dialog = new EditTrailActivityDialogFragment();
        Bundle args = arguments(tag);
        args.putParcelable("activity", activity);
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }
}
