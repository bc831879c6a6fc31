/*
 * Filters incoming push messages through a MessageCache so that each message reaches the
 * PushListener at most once, and forwards clicks and command results directly. init must run
 * before any message arrives, since the cache is created there.
 */
package com.garronix.pushcenter;

import android.content.Context;

import com.wormpex.sdk.tool.LogUtil;

public abstract class PushReceiver {

    private static final String TAG = PushReceiver.class.getSimpleName();

    /**
     * Static, so the check-then-add on the cache is serialized across all receivers, which keeps
     * two threads from both treating the same message as unseen.
     */
    private static final byte[] LOCK = new byte[1];
    private MessageCache store;
    private PushListener listener;

    protected void init(Context context, PushListener listener){
        LogUtil.log(TAG,"init");
        this.store = new MessageCache(context.getApplicationContext());
        this.listener = listener;
    }

    public void setPushListener(PushListener listener) {
        LogUtil.log(TAG,"setPushListener");
        this.listener = listener;
    }

    /**
     * 接收到推送消息，准备通知listener
     * @param message 推送消息
     */
    public void onReceivePushMessage(MiPushMessage2 message){
        synchronized (LOCK){
            LogUtil.log(TAG, "onReceivePushMessage: " + message);
            // Received and arrived messages share one cache, so a message already reported as
            // arrived is not reported as received, and the reverse.
            if(!store.contains(message)){
                // The message is cached even when no listener is set, so a repeat delivery after a
                // listener is attached is still dropped.
                store.add(message);
                notifyReceiveMessage(message);
            }
        }
    }

    /**
     * 通知栏消息被点击
     */
    public void onMessageClicked(MiPushMessage2 message){
        // Clicks are not checked against the cache, so each click is forwarded.
        notifyMessageClicked(message);
    }

    /**
     * 消息到达
     */
    public void onMessageArrive(MiPushMessage2 message){
        synchronized (LOCK){
            if(!store.contains(message)){
                store.add(message);
                notifyMessageArrive(message);
            }
        }
    }

    public void onCommandResult(PushCommand command){
        notifyCommandResult(command);
    }

    private void notifyReceiveMessage(MiPushMessage2 message){
        if(listener != null){
            LogUtil.log(TAG, "notifyReceiveMessage: " + message);
            listener.onMessageReceived(message);
        }
    }

    private void notifyMessageArrive(MiPushMessage2 message){
        if(listener != null){
            LogUtil.log(TAG, "notifyMessageArrive:" + message);
            listener.onMessageArrived(message);
        }
    }

    private void notifyMessageClicked(MiPushMessage2 message){
        if(listener != null){
            LogUtil.log(TAG,"notifyMessageClicked:" + message);
            listener.onMessageClicked(message);
        }
    }

    private void notifyCommandResult(PushCommand result) {
        if (listener != null){
            LogUtil.log(TAG,"notifyCommandResult:" + result);
            listener.onCommandResult(result);
        }
    }

}
