/*
 * Callbacks that SocketClient posts to the main thread for errors, every auth reply and each
 * message payload.
 */
package com.garronix.socket;

import com.garronix.pushmodel.CommonResponse;
import com.garronix.pushmodel.PushMessage;

public interface PushListener {
    void onError(int code, String message);

    void onAuthSuccess(CommonResponse response);

    void onMessage(PushMessage message);
}
