// Stand-in for the React Native fork that hosts the modules (not served): the manager of one React instance, holding its current context.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    private final ReactContext currentReactContext;

    public ReactInstanceManager(ReactContext currentReactContext) {
        this.currentReactContext = currentReactContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}
