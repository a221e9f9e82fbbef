/*
 * Activity base that exposes the protected onActivityResult, so other objects can feed a result
 * into an activity.
 */
package com.belveria.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells lint not to require a manifest entry for this base class.
 */
@SuppressLint("Registered")
public class AppCompatActivityResultCallable extends AppCompatActivity
{

    public void callOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        onActivityResult(requestCode, resultCode, data);
    }
}
