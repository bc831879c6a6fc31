// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk, not served): the base of the app's receiver. The
// push service sends the app a broadcast with one of the ACTION_* actions and the message in EXTRA_MESSAGE;
// onReceive hands it to the matching callback, which a subclass overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "com.xiaomi.mipush.MESSAGE_CLICKED";
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
    /** A MiPushMessage for the three message actions, a MiPushCommandMessage for ACTION_COMMAND_RESULT. */
    public static final String EXTRA_MESSAGE = "com.xiaomi.mipush.extra.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_COMMAND_RESULT.equals(action)) {
            if (message instanceof MiPushCommandMessage) {
                onCommandResult(context, (MiPushCommandMessage) message);
            }
        } else if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            if (ACTION_RECEIVE_MESSAGE.equals(action)) {
                onReceivePassThroughMessage(context, pushMessage);
            } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
                onNotificationMessageArrived(context, pushMessage);
            } else if (ACTION_MESSAGE_CLICKED.equals(action)) {
                onNotificationMessageClicked(context, pushMessage);
            }
        }
    }

    /** A pass-through (silent) message. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** A notification message was shown. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The user tapped a notification message. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** The result of a command such as "register". */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
