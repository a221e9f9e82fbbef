/*
 * Checks that the contextual action dialog for a trail lists its actions according to the trail's
 * offline state in the data database. It also checks that picking the remove action clears the
 * stored copy. actions opens the dialog and reads its list adapter's items as labels. The test
 * changes the state between calls, then clicks the second row of the last dialog and polls until
 * the state is NOT_STORED.
 */
package com.belveria.ui;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.belveria.data.Trail;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.service.DataDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A row's actions follow its offline state. */
@RunWith(RobolectricTestRunner.class)
public class ContextualActionWrapperTest {

    private static List<String> actions(AppCompatActivity activity, Trail trail) {
        // Each call shows a new dialog, and getLatestDialog reads back the one just shown.
        ContextualActionWrapper.presentContextualActionDialog(activity, trail);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(String.valueOf(list.getAdapter().getItem(i)));
        return labels;
    }

    @Test
    public void storedUploadableAndLockedTrailsOfferTheirActions() throws Exception {
        // A DataDownloadService is created before any dialog opens and is destroyed at the end of
        // the test.
        ServiceController<DataDownloadService> service = Robolectric.buildService(DataDownloadService.class).create();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Trail trail = new Trail();
        trail.setID(900);
        trail.setName("Mine");
        // without an account nothing is downloadable
        assertEquals("[Details, Share]", actions(activity, trail).toString());
        // The state for trail 900 is written straight into the data database, with no server
        // involved.
        DatabaseHelper.getDataDatabase().setObjectState("trail", 900, ObjectIndex.STATE_UPLOAD_FAILED);
        assertEquals("[Details, Resume the upload, Share]", actions(activity, trail).toString());
        DatabaseHelper.getDataDatabase().setObjectState("trail", 900, ObjectIndex.STATE_STORED);
        assertEquals("[Details, Remove the offline copy, Share]", actions(activity, trail).toString());

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the last list shown is "Remove the offline copy".
        shadowOf(list).performItemClick(1);
        // Polls up to 100 times with a 20 ms sleep each, about 2 s, idling the main looper each
        // time, until the state becomes NOT_STORED.
        for (int i = 0; i < 100 && DatabaseHelper.getDataDatabase().getObjectState("trail", 900) != ObjectIndex.STATE_NOT_STORED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ObjectIndex.STATE_NOT_STORED, DatabaseHelper.getDataDatabase().getObjectState("trail", 900));
        service.destroy();
    }
}
