/*
 * Callbacks through which PushReceiver passes command results and received, arrived and clicked
 * messages to the app.
 */
package com.garronix.pushcenter;

public interface PushListener {
    void onCommandResult(PushCommand result);
    void onMessageReceived(MiPushMessage2 message);
    void onMessageClicked(MiPushMessage2 message);
    void onMessageArrived(MiPushMessage2 message);
}
