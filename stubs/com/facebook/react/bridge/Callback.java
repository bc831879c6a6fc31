// Stand-in for the React Native fork that hosts the modules (not served): a JS callback.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
