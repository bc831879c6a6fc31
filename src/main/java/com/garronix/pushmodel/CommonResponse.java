/*
 * Maps a server reply whose ret field signals success, ignoring any other JSON fields.
 */
package com.garronix.pushmodel;

import com.garronix.jsonutil.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {

    @JsonProperty(value = "ret")
    private String ret;

    /**
     * Only a ret of "true" in any letter case counts; null, "1" or "false" all give false.
     */
    public boolean isSuccess(){
        return "true".equalsIgnoreCase(ret);
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("");
        sb.append("ret =").append(ret);
        return sb.toString();
    }

    /**
     * Returns null when the bytes do not parse.
     */
    public static CommonResponse fromBytes(byte[] bytes){
        return JsonUtil.fromBytes(bytes, CommonResponse.class);
    }
}
