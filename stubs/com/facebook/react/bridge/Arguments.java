// Stand-in for the React Native fork that hosts the modules (not served): creates JS maps and arrays and converts them to and from Bundle and JSON.
package com.facebook.react.bridge;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class Arguments {
    /**
     * Gives a JavaOnlyMap in this stub; React Native's createMap gives a WritableNativeMap, which
     * needs the native library.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : ((JavaOnlyMap) readableMap).values.entrySet()) {
            Object value = entry.getValue();
            // This stub puts Integers as int and arrays as a JSON string; React Native's toBundle
            // puts every number as a double and arrays as a serializable list.
            if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof ReadableMap) {
                bundle.putBundle(entry.getKey(), toBundle((ReadableMap) value));
            } else if (value instanceof JavaOnlyArray) {
                bundle.putString(entry.getKey(), toJson(value).toString());
            } else {
                bundle.putString(entry.getKey(), (String) value);
            }
        }
        return bundle;
    }

    public static JSONObject toJsonObject(ReadableMap readableMap) {
        return (JSONObject) toJson(readableMap);
    }

    private static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JavaOnlyMap) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : ((JavaOnlyMap) value).values.entrySet()) {
                try {
                    json.put(entry.getKey(), toJson(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return json;
        } else if (value instanceof JavaOnlyArray) {
            JSONArray json = new JSONArray();
            for (Object item : ((JavaOnlyArray) value).values) {
                json.put(toJson(item));
            }
            return json;
        }
        return value;
    }

    public static WritableMap fromJsonObject(JSONObject json) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return fromJsonObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            JavaOnlyArray array = new JavaOnlyArray();
            for (int i = 0; i < json.length(); i++) {
                array.push(fromJson(json.opt(i)));
            }
            return array;
        }
        return value;
    }
}
