/*
 * Wraps one shared Jackson ObjectMapper in static helpers that parse JSON from bytes or from a
 * string into either a class or a TypeReference target. Every helper logs the IOException stack
 * trace and returns null instead of throwing, so callers must check for null.
 */
package com.garronix.jsonutil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wormpex.sdk.errors.ErrorUtil;
import com.wormpex.sdk.tool.LogUtil;

import java.io.IOException;

public class JsonUtil {

    private static final String TAG = "Jackson";

    /**
     * ObjectMapper is thread-safe once configured, so this one instance serves all callers.
     */
    private static ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromBytes(byte[] bytes, Class<T> valueType) {
        T t = null;
        try {
            t = MAPPER.readValue(bytes, valueType);
        } catch (IOException e) {
            LogUtil.log(TAG, "readValue:" + ErrorUtil.getStackTraceString(e));
        }
        return t;
    }

    /**
     * The raw TypeReference result is cast to T unchecked. If T does not match the reference, the
     * error appears where the caller assigns the result.
     */
    public static <T> T fromBytes(byte[] json, TypeReference typeRef) {
        T t = null;
        try {
            t = (T) MAPPER.readValue(json, typeRef);
        } catch (IOException e) {
            LogUtil.log(TAG, "readValue:" + ErrorUtil.getStackTraceString(e));
        }
        return t;
    }

    public static <T> T fromJson(String json, Class<T> valueType) {
        T t = null;
        try {
            t = MAPPER.readValue(json, valueType);
        } catch (IOException e) {
            LogUtil.log(TAG, "readValue:" + ErrorUtil.getStackTraceString(e));
        }
        return t;
    }

    public static <T> T fromJson(String json, TypeReference typeRef) {
        T t = null;
        try {
            t = (T) MAPPER.readValue(json, typeRef);
        } catch (IOException e) {
            LogUtil.log(TAG, "readValue:" + ErrorUtil.getStackTraceString(e));
        }
        return t;
    }

}
