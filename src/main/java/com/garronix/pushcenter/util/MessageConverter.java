/*
 * Maps messages from both push channels onto MiPushMessage2 so downstream code handles one type.
 */
package com.garronix.pushcenter.util;

import com.garronix.pushcenter.MiPushMessage2;
import com.garronix.pushmodel.PushMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageConverter {
    /**
     * Copies each field one-to-one; the arrived flag becomes dispatched, and extra is set to
     * whatever getExtra() returns.
     */
    public static MiPushMessage2 fromMiPushMessage(MiPushMessage miPushMessage) {
        MiPushMessage2 miPushMessage2 = new MiPushMessage2();
        miPushMessage2.setAlias(miPushMessage.getAlias());
        miPushMessage2.setDispatched(miPushMessage.isArrivedMessage());
        miPushMessage2.setCategory(miPushMessage.getCategory());
        miPushMessage2.setContent(miPushMessage.getContent());
        miPushMessage2.setDescription(miPushMessage.getDescription());
        miPushMessage2.setMessageId(miPushMessage.getMessageId());
        miPushMessage2.setTitle(miPushMessage.getTitle());
        miPushMessage2.setMessageType(miPushMessage.getMessageType());
        miPushMessage2.setExtra(miPushMessage.getExtra());
        miPushMessage2.setNotified(miPushMessage.isNotified());
        miPushMessage2.setNotifyId(miPushMessage.getNotifyId());
        miPushMessage2.setNotifyType(miPushMessage.getNotifyType());

        return miPushMessage2;
    }

    /**
     * Only content and extra are filled; every other field keeps MiPushMessage2's default.
     */
    public static MiPushMessage2 fromBPushMessage(PushMessage bPushMessage) {
        MiPushMessage2 miPushMessage2 = new MiPushMessage2();
        miPushMessage2.setContent(bPushMessage.getPayload());
        Map<String, String> extraMap = new HashMap<>();
        // notifyId goes into extra because MessageDatabase reads it from there; a null notifyId is
        // stored as a null value, so save() and exists() skip the message.
        extraMap.put("notifyId", bPushMessage.getNotifyId());
        extraMap.put("projectId", bPushMessage.getProjectId());
        miPushMessage2.setExtra(extraMap);
        return miPushMessage2;
    }
}
