/*
 * Checks that sharing a trail from a plain Activity starts a chooser wrapping an ACTION_SEND
 * intent. The intent's text must hold the trail's name and a link ending in its id. Its subject
 * must be a fixed prefix followed by the name.
 */
package com.belveria.share;

import android.app.Activity;
import android.content.Intent;

import com.belveria.data.Trail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogObjectSharerTest {

    @Test
    public void sharesATrailsLinkThroughAChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Trail trail = new Trail();
        trail.setID(103);
        trail.setName("Annecy lake shore");
        new CatalogObjectSharer().share(activity, trail);

        // The first activity started must be the chooser, with the send intent carried in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The link ends with the id followed by ---, so id 103 appears as 103---.
        assertEquals("Have a look at the trail Annecy lake shore: https://beta.hikeportal.example/en/trails/103---",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Sitytrail - Annecy lake shore", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
