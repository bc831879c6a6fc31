// Stand-in for the React Native fork that hosts the modules (not served): ReadableMap/WritableMap backed by a plain Java map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    /**
     * Keeps keys in insertion order, which React Native's JavaOnlyMap, backed by a HashMap, does
     * not promise.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return Arguments.typeOf(values.get(name));
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    void put(String key, Object value) {
        values.put(key, value);
    }
}
