// Stand-in for the React Native fork that hosts the modules (not served): a map handed to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putInt(String key, int value);

    void putString(String key, String value);
}
