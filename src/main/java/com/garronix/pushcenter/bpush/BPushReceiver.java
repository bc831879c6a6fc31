/*
 * Bridges callbacks from the socket push connection into PushManager, so the socket channel
 * reports the same PushCommand and MiPushMessage2 types as the MiPush channel. A successful
 * authentication becomes a REGISTER_B command result, each incoming message is converted and
 * handed on for delivery, and errors stop here after being logged.
 */
package com.garronix.pushcenter.bpush;

import com.garronix.pushcenter.MiPushMessage2;
import com.garronix.pushcenter.PushCommand;
import com.garronix.pushcenter.PushManager;
import com.garronix.pushcenter.util.MessageConverter;
import com.garronix.pushcenter.util.PushCommandParser;
import com.garronix.socket.PushListener;
import com.garronix.pushmodel.CommonResponse;
import com.garronix.pushmodel.PushMessage;
import com.wormpex.sdk.tool.LogUtil;

public class BPushReceiver implements PushListener {
    private static final String TAG = "BPushReceiver";

    @Override
    public void onAuthSuccess(CommonResponse result) {
        LogUtil.log(TAG, "onConnect: " + result);
        PushCommand pushCommand = PushCommandParser.fromBPushConnect(result);
        PushManager.getInstance().onCommandResult(pushCommand);
    }

    @Override
    public void onMessage(PushMessage message) {
        LogUtil.log(TAG, "onSuccess: " + message);
        MiPushMessage2 pushMessage = MessageConverter.fromBPushMessage(message);
        PushManager.getInstance().onReceivePushMessage(pushMessage);
    }

    @Override
    public void onError(int errorCode, String message) {
        // errorCode is neither logged nor forwarded; only the message text reaches the log.
        LogUtil.log(TAG, "onFailed: " + message);
    }
}
