/*
 * Describes the outcome of a push registration: which service it was for, whether it succeeded,
 * and string extras, such as the registration id stored under REG_ID_KEY.
 */
package com.garronix.pushcenter;

import java.util.HashMap;
import java.util.Map;

public class PushCommand {

    // 小米推送regId
    public static final String REG_ID_KEY = "key_regid";

    public enum TYPE{
        REGISTER_MI,
        REGISTER_B
    }

    private TYPE type;
    private boolean success;
    private Map<String,String> extras = new HashMap<>();

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns null when the key was never put.
     */
    public String getExtra(String key){
        return extras.get(key);
    }

    public void putExtra(String key,String value){
        extras.put(key,value);
    }
}
