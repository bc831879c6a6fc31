// Stand-in for the React Native fork that hosts the modules (not served): the type of a value JS passed.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
