// Stand-in for the React Native fork that hosts the modules (not served): the context of one React project: its project id, catalyst instance,
// current activity, lifecycle listeners and the UI queue thread (the main thread here). The host calls
// onHostResume when a screen comes to the front.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private final String projectID;
    private final CatalystInstance catalystInstance = new CatalystInstance();
    private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base, String projectID) {
        super(base);
        this.projectID = projectID;
    }

    public String getProjectID() {
        return projectID;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public void runOnUiQueueThread(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }
}
