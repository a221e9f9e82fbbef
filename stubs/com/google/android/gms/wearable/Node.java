/*
 * Stand-in for a Wear OS node (play-services-wearable, see Wearable): a connected device.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
