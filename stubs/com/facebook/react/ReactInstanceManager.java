// Stand-in for the React Native fork that hosts the modules (not served): the manager of one React instance, holding its current context and
// the native modules of its packages (created and initialized once, found by their JS names as the host does when JS calls).
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext currentReactContext;
    private final Map<String, NativeModule> nativeModules = new HashMap<>();

    public ReactInstanceManager(ReactApplicationContext currentReactContext, List<ReactPackage> packages) {
        this.currentReactContext = currentReactContext;
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(currentReactContext)) {
                nativeModules.put(module.getName(), module);
                module.initialize();
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    /** A screen of this instance came to the front. */
    public void onHostResume(Activity activity) {
        currentReactContext.onHostResume(activity);
    }
}
