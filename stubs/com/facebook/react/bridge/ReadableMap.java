// Stand-in for the React Native fork that hosts the modules (not served): a map JS passed.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);
}
