package com.belveria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.belveria.ui.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCompatActivityBackStackTest {

    public static class BackStackScreen extends AppCompatActivityBackStack {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            Toolbar toolbar = new Toolbar(this);
            setContentView(toolbar);
            setSupportActionBar(toolbar);
        }
    }

    @Test
    public void backOnTheLastScreenReturnsToMainActivity() {
        BackStackScreen screen = Robolectric.buildActivity(BackStackScreen.class).setup().get();
        screen.onBackPressed();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // With a MainActivity alive, back only closes the screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        BackStackScreen other = Robolectric.buildActivity(BackStackScreen.class).setup().get();
        other.onBackPressed();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void killAllFinishesEveryBackStackScreen() {
        BackStackScreen first = Robolectric.buildActivity(BackStackScreen.class).setup().get();
        BackStackScreen second = Robolectric.buildActivity(BackStackScreen.class).setup().get();
        AppCompatActivityBackStack.killAllBackStackActivites(RuntimeEnvironment.getApplication());
        shadowOf(getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
