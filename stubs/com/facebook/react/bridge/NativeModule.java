// Stand-in for the React Native fork that hosts the modules (not served): a native module, found by JS under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
