/*
 * Holds one push message parsed by Jackson, with every field kept as a string, so unlike
 * MiPushMessage2 its notifyId stays text. Unknown JSON keys are ignored and missing keys leave the
 * matching field null, so callers must allow for null values.
 */
package com.garronix.pushmodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessage {
    /**
     * Each JSON key is spelled the same as its field, so the annotations pin the names if a field
     * is renamed.
     */
    @JsonProperty(value = "pid")private String pid;
    @JsonProperty(value = "gid")private String gid;
    @JsonProperty(value = "notifyId")private String notifyId;
    @JsonProperty(value = "payload") private String payload;
    @JsonProperty(value = "projectId")private String projectId;
    @JsonProperty(value = "callback")private String callback;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * Prints notifyId first, then the other fields; StringBuilder shows null values as the text
     * null.
     */
    @Override public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("notifyId:").append(notifyId)
                .append(" pid:").append(pid)
                .append(" gid").append(gid)
                .append(" payload:").append(payload)
                .append(" projectId:").append(projectId)
                .append(" callback:").append(callback);
        return sb.toString();
    }
}
