/*
 * Stand-in for the Wear OS message client (play-services-wearable, see Wearable): no watch is
 * paired here, so a message to any node fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
    }
}
