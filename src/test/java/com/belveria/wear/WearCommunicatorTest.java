/*
 * Sends a message through the WearCommunicator singleton in this Robolectric environment and
 * expects its listener to record no sent path.
 */
package com.belveria.wear;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WearCommunicatorTest {

    @Test
    public void withNoWatchConnectedNothingIsSent() throws Exception {
        // Final list filled by the listener's sent callback; only the paths are kept.
        final List<String> sent = new ArrayList<>();
        WearCommunicator communicator = WearCommunicator.instance();
        communicator.setOnWearCommunicationListener(new WearCommunicator.OnWearCommunicationListener() {
            @Override
            public void onWearCommunicationSent(String path, Bundle message) {
                sent.add(path);
            }

            @Override
            public void onWearCommunicationReceived(String path, Bundle message) {
            }
        });
        communicator.sendMessageAsync("/record/state", new Bundle());
        // The sleep gives the asynchronous send time to run, and the idle then delivers anything
        // it posted to the main looper, so an empty list means no sent callback came.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(sent.isEmpty());
    }
}
