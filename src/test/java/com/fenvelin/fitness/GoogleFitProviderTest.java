/*
 * Checks the GoogleFitProvider singleton, with GoogleSignIn and RecordingClient replaced by
 * Robolectric shadows. With no account, starting a workout is refused, and so is the replay after
 * the permission request. With a signed-in account, the listener hears started and stopped in
 * order. Each test adds the same listener, which appends to heard, and removes it before
 * asserting, so the singleton keeps no listener from an earlier test. The last test makes
 * recording subscription fail and expects a stop for each start.
 */
package com.fenvelin.fitness;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fenvelin.universal.fitness.FitnessProvider.FitnessProviderListener;
import com.fenvelin.universal.fitness.GLVWorkout;
import com.fenvelin.universal.fitness.PermissionDeniedException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.RecordingClient;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitProviderTest {

    /** What the provider's listener heard. */
    private final List<String> heard = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so heard and this listener start fresh each time;
     * the workouts callback stays empty because no test lists workouts.
     */
    private final FitnessProviderListener listener = new FitnessProviderListener() {
        @Override
        public void sessionStarted() {
            heard.add("started");
        }

        @Override
        public void sessionStopped() {
            heard.add("stopped");
        }

        @Override
        public void workoutsListRetrieved(List<GLVWorkout> workouts) {
        }
    };

    @Test
    public void withoutGoogleAccountWorkoutsAskForPermission() throws Exception {
        GoogleFitProvider fit = GoogleFitProvider.instance();
        // With no sign-in shadow, the provider reports no permission, and start below throws
        // PermissionDeniedException.
        assertFalse(fit.hasPermissionsAndIsLoggedIn());
        try {
            fit.start(new GLVWorkout("Morning walk", "hiking", null));
            fail("started without permission");
        } catch (PermissionDeniedException expected) {
        }
        // The user is asked; once answered, the start is tried again (still refused here).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fit.askPermissions(activity);
        // askPermissions must have started an activity for result; 9000 is the request code it is
        // expected to use.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9000, request.requestCode);
        try {
            // There is still no account, so the replay throws the same exception.
            fit.handlePermissionsAskedResult();
            fail("replayed without permission");
        } catch (PermissionDeniedException expected) {
        }
    }

    /** A Google account signed in on the device, which has given the Fit permissions. */
    @Implements(GoogleSignIn.class)
    public static class SignedInGoogle {
        @Implementation
        protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
            // createDefault gives an account object without any real sign-in.
            return GoogleSignInAccount.createDefault();
        }

        @Implementation
        protected static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
            return true;
        }
    }

    /** No network: Fit's recording can't subscribe. */
    @Implements(RecordingClient.class)
    public static class OfflineRecording {
        @Implementation
        protected Task<Void> subscribe(DataType dataType) {
            // Tasks.forException gives a task that has already failed, so whatever is attached to
            // it sees the IOException.
            return Tasks.forException(new IOException("network down"));
        }
    }

    /**
     * instrumentedPackages has Robolectric load those Play services packages through its
     * instrumenting class loader, which shadows of their classes need.
     */
    @Test
    @Config(shadows = SignedInGoogle.class, instrumentedPackages = {"com.google.android.gms.auth.api.signin", "com.google.android.gms.fitness"})
    public void aWorkoutStoppedBeforeItsSessionIsBuiltStartsNone() throws Exception {
        GoogleFitProvider fit = GoogleFitProvider.instance();
        fit.addListener(listener);
        fit.start(new GLVWorkout("Morning walk", "hiking", null));
        // Idling lets the session be built and report started before the stop.
        shadowOf(Looper.getMainLooper()).idle();
        fit.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // This workout is started and stopped with no idle in between, so the stop comes before
        // its session is built and no callback is heard for it.
        fit.start(new GLVWorkout("Evening run", "running", null));
        fit.stop();
        shadowOf(Looper.getMainLooper()).idle();
        fit.removeListener(listener);
        assertEquals(Arrays.asList("started", "stopped"), heard);
    }

    @Test
    @Config(shadows = {SignedInGoogle.class, OfflineRecording.class}, instrumentedPackages = {"com.google.android.gms.auth.api.signin", "com.google.android.gms.fitness"})
    public void aRecordingThatCannotSubscribeIsStoppedAndStartsAgain() throws Exception {
        GoogleFitProvider fit = GoogleFitProvider.instance();
        fit.addListener(listener);
        // The first start fails to subscribe and is reported as stopped.
        fit.start(new GLVWorkout("Morning walk", "hiking", null));
        shadowOf(Looper.getMainLooper()).idle();
        // A second start is still accepted after the failure and is stopped the same way, so
        // exactly two stops and no start are expected.
        fit.start(new GLVWorkout("Morning walk", "hiking", null));
        shadowOf(Looper.getMainLooper()).idle();
        fit.removeListener(listener);
        assertEquals(Arrays.asList("stopped", "stopped"), heard);
    }
}
