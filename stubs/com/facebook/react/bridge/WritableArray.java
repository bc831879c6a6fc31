// Stand-in for the React Native fork that hosts the modules (not served): an array handed to JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(WritableMap map);
}
