// Stand-in for the React Native fork that hosts the modules (not served): host lifecycle events delivered to modules.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();

    void onHostStart();

    void onHostStop();
}
