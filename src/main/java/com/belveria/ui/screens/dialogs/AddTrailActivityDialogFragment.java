/*
 * Builds an alert dialog with category, difficulty and duration inputs, filled in from an optional
 * "activity" argument. The categories come from the API client on a worker thread and fill their
 * spinner on the UI thread, so the dialog can be confirmed before they arrive. OK turns the inputs
 * into a TrailActivity and stores it with the "position" argument in the dialog's bundle. It then
 * calls the host, which reads that bundle through getBundle. The host activity must implement
 * ActivitySimpleDialogListener, since both buttons cast it.
 */
package com.belveria.ui.screens.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belveria.R;
import com.belveria.data.Category;
import com.belveria.data.TrailActivity;
import com.belveria.data.converters.CategoryConverter;
import com.belveria.data.managers.AppDataManager;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.libs.util.android.GLog;
import com.fenvelin.libs.util.dialogs.ActivitySimpleDialogListener;
import com.fenvelin.libs.util.dialogs.support.v4.SimpleDialog;

import java.util.ArrayList;

/**
 * Asks for a trail activity: its category (the platform's trail categories), difficulty and
 * duration in minutes. OK (button 0) hands the activity to the host activity in the bundle
 * ("activity"); Cancel is button 1.
 */
public class AddTrailActivityDialogFragment extends SimpleDialog {

    public static AddTrailActivityDialogFragment newInstance(int tag) {
        AddTrailActivityDialogFragment dialog = new AddTrailActivityDialogFragment();
        dialog.setArguments(arguments(tag));
        return dialog;
    }

    /**
     * It is package-visible so the edit dialog can start from the same arguments and add its own.
     */
    static Bundle arguments(int tag) {
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        return args;
    }

    /**
     * It is filled only on OK, before the host is called, because the host's callback reads it
     * through getBundle.
     */
    private final Bundle mBundle = new Bundle();
    /**
     * The list stays empty until the categories load, and readActivity checks the selection
     * against its size.
     */
    private ArrayList<Category> mCategories = new ArrayList<>();

    Spinner spiCategory;
    Spinner spiDifficulty;
    EditText edtDuration;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trail_activity, null);
        spiCategory = view.findViewById(R.id.spiCategory);
        // rows: unknown, then difficulties 0 (very easy) to 4 (very hard)
        spiDifficulty = view.findViewById(R.id.spiDifficulty);
        spiDifficulty.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.unknown), getString(R.string.veasy), getString(R.string.easy),
                getString(R.string.average), getString(R.string.hard), getString(R.string.vhard)}));
        edtDuration = view.findViewById(R.id.edtDuration);

        TrailActivity activity = getArguments().getParcelable("activity");
        if (activity != null) {
            // The spinner row is difficulty + 1, clamped to the six rows: difficulty 2 gives row 3
            // (average), -1 gives row 0 (unknown) and 9 gives row 5.
            spiDifficulty.setSelection(Math.max(0, Math.min(5, activity.getDifficulty() + 1)));
            // A negative duration stands for unknown and leaves the field empty.
            if (activity.getDuration() >= 0) edtDuration.setText(String.valueOf(activity.getDuration()));
        }
        loadCategories(activity == null ? null : activity.getCategory());

        return new AlertDialog.Builder(getActivity())
                .setTitle(activity == null ? R.string.word_add_activity : R.string.word_activity)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBundle.putParcelable("activity", readActivity());
                        // Without a position argument, as in the add dialog, -1 is handed back.
                        mBundle.putInt("position", getArguments().getInt("position", -1));
                        ((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(AddTrailActivityDialogFragment.this, 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivitySimpleDialogListener) getActivity()).onDialogButtonClick(AddTrailActivityDialogFragment.this, 1);
                    }
                })
                .create();
    }

    /** The activity as chosen; the given one's category while the categories are not there. */
    private TrailActivity readActivity() {
        TrailActivity given = getArguments().getParcelable("activity");
        Category category = given == null ? null : given.getCategory();
        // This range check covers both no selection (-1) and the empty list before the categories
        // load.
        if (spiCategory.getSelectedItemPosition() >= 0 && spiCategory.getSelectedItemPosition() < mCategories.size()) {
            category = mCategories.get(spiCategory.getSelectedItemPosition());
        }
        int duration = -1;
        try {
            // Empty text, non-numeric text and values beyond int range all leave -1.
            duration = Integer.parseInt(edtDuration.getText().toString());
        } catch (NumberFormatException e) {
            // no duration given: unknown
        }
        // Subtracting one reverses the mapping in onCreateDialog: row 3 gives difficulty 2 and row
        // 0 gives -1.
        return new TrailActivity(category, spiDifficulty.getSelectedItemPosition() - 1, duration);
    }

    /** The platform's trail categories into the category spinner, the given one selected. */
    private void loadCategories(final Category selected) {
        // The host is taken on the UI thread so the worker doesn't call getActivity later.
        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The API call runs on this worker thread, and only the view updates below go
                    // to the UI thread.
                    final ArrayList<Category> categories = (ArrayList<Category>) new CategoryConverter().convert(
                            AppDataManager.instance().apiClient().getCategories(GLBelveriaApiClient.CATEGORY_TYPE_TRAILS, 10000));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCategories = categories;
                            ArrayList<String> names = new ArrayList<>();
                            for (Category category : categories) names.add(category.getName());
                            spiCategory.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
                            // The match uses the list's equals-based contains and indexOf. A
                            // category that isn't in the list leaves the first row selected.
                            if (selected != null && categories.contains(selected)) spiCategory.setSelection(categories.indexOf(selected));
                        }
                    });
                } catch (Exception e) {
                    // On failure the spinner stays empty and readActivity keeps the given
                    // activity's category.
                    GLog.e("AddTrailActivityDialog", "categories not loaded", e);
                }
            }
        }).start();
    }

    @Override
    public int getDialogTag() {
        return getArguments().getInt("tag");
    }

    @Override
    public Bundle getBundle() {
        return mBundle;
    }
}
