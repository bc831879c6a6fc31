/*
 * Parses a push envelope in two passes. The outer JSON gives a trace id and a data string, and
 * that string is itself JSON, which is parsed again into the PushMessage payload.
 */
package com.garronix.pushmodel;

import com.garronix.jsonutil.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wormpex.sdk.tool.LogUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessageWrapper {
    @JsonProperty(value = "traceid") private String traceId;
    @JsonProperty(value = "data") private String data;
    /**
     * Excluded from Jackson, so the outer pass never fills it; only fromBytes sets it, from data.
     */
    @JsonIgnore private PushMessage payload;

    public void setPayload(PushMessage payload) {
        this.payload = payload;
    }

    public PushMessage getPayload(){
        return payload;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getData() {
        return data;
    }

    public static PushMessageWrapper fromBytes(byte[] bytes){
        String json = new String(bytes);
        LogUtil.log("JsonPushMessageWrapper", json);
        PushMessageWrapper msg = JsonUtil.fromJson(json, PushMessageWrapper.class);
        if(msg != null){
            LogUtil.log("JsonPushMessage", msg.getData());
            // If data is not valid JSON, the wrapper is still returned with a null payload. For
            // example, a data string holding {"pid":"p1"} gives a payload whose getPid returns p1.
            PushMessage message = JsonUtil.fromJson(msg.getData(), PushMessage.class);
            msg.setPayload(message);
        }
        return msg;
    }
}
