// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk, not served): a message the push service hands to
// the app's PushMessageReceiver, carried in a broadcast as a Serializable extra.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private int messageType;
    private String content;
    private String alias;
    private String title;
    private String description;
    private String category;
    private int notifyId;
    private int notifyType;
    private boolean notified;
    private boolean arrivedMessage;
    private HashMap<String, String> extra = new HashMap<>();

    public String getMessageId() { return messageId; }
    public int getMessageType() { return messageType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAlias() { return alias; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getCategory() { return category; }
    public int getNotifyId() { return notifyId; }
    public int getNotifyType() { return notifyType; }
    public boolean isNotified() { return notified; }
    /** True for a notification message reported as arrived. */
    public boolean isArrivedMessage() { return arrivedMessage; }
    /** The message's custom key-value pairs (a copy is kept; null clears them). */
    public Map<String, String> getExtra() { return extra; }
    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }
}
