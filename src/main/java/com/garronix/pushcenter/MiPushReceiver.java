/*
 * Bridges the MiPush SDK's receiver callbacks to the singleton PushManager. Each message callback
 * converts the MiPushMessage with MessageConverter and calls the matching PushManager method
 * (pass-through, arrived or clicked), while command results are parsed by PushCommandParser first.
 * Every callback logs its name under TAG before forwarding, and no state is kept here.
 */
package com.garronix.pushcenter;

import android.content.Context;

import com.garronix.pushcenter.util.MessageConverter;
import com.garronix.pushcenter.util.PushCommandParser;
import com.wormpex.sdk.tool.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Receives what the MiPush service sends this app (declared in the manifest) and hands it to
 * PushManager: messages as MiPushMessage2, command results as PushCommand.
 */
public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtil.log(TAG, "onReceivePassThroughMessage");
        PushManager.getInstance().onReceivePushMessage(MessageConverter.fromMiPushMessage(message));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil.log(TAG, "onNotificationMessageArrived");
        PushManager.getInstance().onMessageArrive(MessageConverter.fromMiPushMessage(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.log(TAG, "onNotificationMessageClicked");
        PushManager.getInstance().onMessageClicked(MessageConverter.fromMiPushMessage(message));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // The command name and result code are logged raw, before PushCommandParser turns them
        // into a PushCommand.
        LogUtil.log(TAG, "onCommandResult: " + message.getCommand() + " " + message.getResultCode());
        PushManager.getInstance().onCommandResult(PushCommandParser.parseMiCommand(message));
    }
}
