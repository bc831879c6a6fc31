// Stand-in for the React Native fork that hosts the modules (not served): an array JS passed.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);
}
