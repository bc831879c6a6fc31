/*
 * Carries one push message: its routing fields, its notification settings and a string map of
 * extras. It converts the message to and from an Android Bundle so it can travel between
 * components. toBundle writes optional strings only when they are non-empty, while fromBundle
 * reads every key back, so an absent key yields null for strings, 0 for ints and false for
 * booleans.
 */
package com.garronix.pushcenter;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage2 {

    private String messageId;
    // 消息类型
    private int messageType;
    private String content;
    private String alias;
    private String topic;
    private String userAccount;
    private int passThrough;
    private int notifyType;
    private int notifyId;
    private boolean notified;
    private String description;
    private String title;
    private String category;

    /**
     * 是否成功分发
     */
    private boolean dispatched = false;

    /**
     * Initialised empty, so getExtra does not return null for a message built through the
     * constructor; fromBundle replaces this map with the bundle's value.
     */
    private HashMap<String, String> extra = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    public void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }

    /**
     * Returns the live map, so changes the caller makes alter this message.
     */
    public Map<String, String> getExtra() {
        return extra;
    }

    /**
     * Copies entries into the existing map instead of keeping the caller's map, so later changes
     * to the argument do not affect this message; a null argument just empties it.
     */
    public void setExtra(Map<String, String> extra) {
        this.extra.clear();
        if(extra != null)
            this.extra.putAll(extra);
    }

    /**
     * Keys written here must match those read in fromBundle. Note that the keys user_account and
     * isNotified differ from the field names.
     */
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putInt("passThrough", passThrough);
        bundle.putInt("messageType", messageType);
        // Empty and null optional strings are left out, so an alias of "" is written as no key and
        // comes back from fromBundle as null.
        if (!TextUtils.isEmpty(alias)){
            bundle.putString("alias", alias);
        }
        if (!TextUtils.isEmpty(userAccount)){
            bundle.putString("user_account", userAccount);
        }
        if (!TextUtils.isEmpty(topic)){
            bundle.putString("topic", topic);
        }
        // messageId and content are always written, even when they are null.
        bundle.putString("content", content);
        if (!TextUtils.isEmpty(description)){
            bundle.putString("description", description);
        }
        if (!TextUtils.isEmpty(title)){
            bundle.putString("title", title);
        }
        bundle.putBoolean("isNotified", notified);
        bundle.putInt("notifyId", notifyId);
        bundle.putInt("notifyType", notifyType);
        if (!TextUtils.isEmpty(category)){
            bundle.putString("category", category);
        }
        // HashMap is Serializable, which lets the whole map be stored with putSerializable.
        if(extra != null){
            bundle.putSerializable("extra", extra);
        }
        return bundle;
    }

    /**
     * Builds the message through direct field access and bypasses setExtra, so extra becomes
     * exactly the map the bundle returns, or null when the key is missing.
     */
    public static MiPushMessage2 fromBundle(Bundle bundle){
        MiPushMessage2 message = new MiPushMessage2();

        message.messageId = bundle.getString("messageId");
        // Bundle.getInt gives 0 and getBoolean gives false for missing keys, so a bundle without
        // these entries yields zeroed values.
        message.messageType = bundle.getInt("messageType");
        message.passThrough = bundle.getInt("passThrough");
        message.alias = bundle.getString("alias");
        message.userAccount = bundle.getString("user_account");
        message.topic = bundle.getString("topic");
        message.content = bundle.getString("content");
        message.description = bundle.getString("description");
        message.title = bundle.getString("title");
        message.notified = bundle.getBoolean("isNotified");
        message.notifyId = bundle.getInt("notifyId");
        message.notifyType = bundle.getInt("notifyType");
        message.category = bundle.getString("category");

        message.extra = (HashMap<String, String>)bundle.getSerializable("extra");
        return message;
    }

    /**
     * notifyId and dispatched are left out of this text.
     */
    @Override public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("messageId:").append(messageId).append(" messageType:").append(messageType)
                .append(" passThrough:").append(passThrough).append(" alias:").append(alias)
                .append(" user_account:").append(userAccount).append(" topic:").append(topic)
                .append(" content:").append(content).append(" description:").append(description)
                .append(" title:").append(title).append(" isNotified:").append(notified)
                .append(" notifyType:").append(notifyType).append(" category:").append(category)
                .append(" extra:").append(extra);
        return sb.toString();
    }
}
