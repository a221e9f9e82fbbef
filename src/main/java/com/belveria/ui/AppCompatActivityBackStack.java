/*
 * Base activity that lets the whole stack of its subclasses be closed at once, and that keeps back
 * navigation from leaving the app without a main screen. Each instance registers a receiver in
 * onCreate and drops it in onDestroy; killAllBackStackActivites broadcasts the action that makes
 * every live instance finish. Back from the toolbar, the back key or a long back press all lead
 * towards MainActivity.
 */
package com.belveria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.fenvelin.apps.belveria.BelveriaApp;
import com.fenvelin.apps.belveria.BelveriaAppLifecycleActivityHandler;
import com.belveria.ui.screens.MainActivity;

public abstract class AppCompatActivityBackStack extends AppCompatActivityResultCallable
{

    public final static String FINISH_BACK_STACK_ACTIVITIES = "FinishBackStackActivities";
    private Menu mOptionMenu;
    private BroadcastReceiver mFinishReceiver;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFinishReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter(FINISH_BACK_STACK_ACTIVITIES);
        // The receiver stays registered for the life of the activity and is paired with the
        // unregister in onDestroy.
        registerReceiver(mFinishReceiver, filter);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar)
    {
        super.setSupportActionBar(toolbar);
        // Stored so that onStart can wire the navigation icon; subclasses must call this before
        // onStart or mToolbar stays null.
        mToolbar = toolbar;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
    }

    public static void killAllBackStackActivites(Context context)
    {
        // Reaches every subclass instance still registered, and each one finishes.
        context.sendBroadcast(new Intent(FINISH_BACK_STACK_ACTIVITIES));
    }

    public void onBackLongPressed()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackLongPressed();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        BelveriaAppLifecycleActivityHandler lifecycle = (BelveriaAppLifecycleActivityHandler) BelveriaApp.getLifecycle();

        if (lifecycle.isLastScreen())
        {
            // On the last screen with no main screen beneath it, MainActivity is started before
            // this activity finishes, so back lands there instead of leaving the app.
            if (!lifecycle.isMainScreenAvailable())
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        super.onBackPressed();
    }

}
