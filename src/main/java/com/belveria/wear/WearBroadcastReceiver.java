package com.belveria.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive the broadcasted message from the wear device.
 *
 */
public class WearBroadcastReceiver extends BroadcastReceiver
{
    /**
     * WearCommunicator registers this receiver with LocalBroadcastManager for ACTION_SEND intents.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
