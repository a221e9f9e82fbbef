/*
 * Stand-in for the Wear OS API of Google Play services (play-services-wearable), which can't be
 * had here (not served for the support library 28). Only the members the app calls. No watch is
 * ever paired here: no node is connected and a message reaches no one.
 */
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {

    private Wearable() {
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }
}
