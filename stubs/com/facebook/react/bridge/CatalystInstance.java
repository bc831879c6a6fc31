// Stand-in for the React Native fork that hosts the modules (not served): the running instance of a React context, with its bridge.
package com.facebook.react.bridge;

public class CatalystInstance {
    private final ReactBridge bridge = new ReactBridge();

    public ReactBridge getBridge() {
        return bridge;
    }
}
