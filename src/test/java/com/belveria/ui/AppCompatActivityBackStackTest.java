/*
 * Checks two behaviours of back-stack screens, using MapTypesActivity. The toolbar's up button
 * starts MainActivity when none is alive and otherwise just finishes the screen.
 * AppCompatActivityBackStack.killAllBackStackActivites finishes every open back-stack screen. A
 * StubServer runs around each test.
 */
package com.belveria.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.belveria.R;
import com.belveria.ui.screens.MainActivity;
import com.belveria.ui.screens.MapTypesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back-stack screens (the map types screen is one). */
@RunWith(RobolectricTestRunner.class)
public class AppCompatActivityBackStackTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Clicks every ImageButton child of the toolbar, the type of the toolbar's navigation button;
     * other children are ignored.
     */
    private static void tapUp(MapTypesActivity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
    }

    @Test
    public void upOnTheLastScreenReturnsToMainActivity() {
        MapTypesActivity screen = Robolectric.buildActivity(MapTypesActivity.class).setup().get();
        tapUp(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The screen also finishes itself after starting MainActivity.
        assertTrue(screen.isFinishing());

        // With a MainActivity alive, up only closes the screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The MainActivity built just above is never destroyed, so it is still alive when this
        // second screen goes up.
        MapTypesActivity other = Robolectric.buildActivity(MapTypesActivity.class).setup().get();
        tapUp(other);
        // No activity is started this time.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void killAllFinishesEveryBackStackScreen() {
        MapTypesActivity first = Robolectric.buildActivity(MapTypesActivity.class).setup().get();
        MapTypesActivity second = Robolectric.buildActivity(MapTypesActivity.class).setup().get();
        AppCompatActivityBackStack.killAllBackStackActivites(RuntimeEnvironment.getApplication());
        // Idling the main looper lets any posted work run before both screens are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
