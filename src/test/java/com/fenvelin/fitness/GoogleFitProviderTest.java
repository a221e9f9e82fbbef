package com.fenvelin.fitness;

import android.app.Activity;

import com.fenvelin.universal.fitness.GLVWorkout;
import com.fenvelin.universal.fitness.PermissionDeniedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitProviderTest {

    @Test
    public void withoutGoogleAccountWorkoutsAskForPermission() throws Exception {
        GoogleFitProvider fit = GoogleFitProvider.instance();
        assertFalse(fit.hasPermissionsAndIsLoggedIn());
        try {
            fit.start(new GLVWorkout("Morning walk", "hiking", null));
            fail("started without permission");
        } catch (PermissionDeniedException expected) {
        }
        // The user is asked; once answered, the start is tried again (still refused here).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fit.askPermissions(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9000, request.requestCode);
        try {
            fit.handlePermissionsAskedResult();
            fail("replayed without permission");
        } catch (PermissionDeniedException expected) {
        }
    }
}
