/*
 * Hands out ReactActivity subclasses so that activities started together each get their own class,
 * and tracks which of those classes are in use. A single shared instance registers lifecycle
 * callbacks with the Application. Those callbacks record each React activity class when it is
 * newly created, and move the class to a reuse stack when its activity finishes. nextActivityClass
 * first reuses a class from that stack, and otherwise loads the next numbered ReactActivityN class
 * by name.
 */
package com.obdetro.react.activityfork;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import java.util.Stack;
import java.util.UUID;

public class ReactActivityStack {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same two
     * stacks and counter.
     */
    private static ReactActivityStack instance = new ReactActivityStack();

    /**
     * Classes of React activities created from scratch, pushed in creation order; the same class
     * can appear more than once.
     */
    private Stack<Class<? extends ReactActivity>> activeActivities = new Stack<>();
    /**
     * Classes whose activity has finished; nextActivityClass pops these first, so the most
     * recently freed class is reused first.
     */
    private Stack<Class<? extends ReactActivity>> finishedActivities = new Stack<>();
    private String stateKey = UUID.randomUUID().toString();
    private int nextIndex = 1; // last index is 20. start from 1.

    private ReactActivityStack() {
    }

    public static ReactActivityStack getInstance() {
        return instance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(createLifecycleCallbacks());
    }

    public Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                // A non-null savedInstanceState means the activity is being recreated from saved
                // state, so its class was already pushed when it was first created and is skipped
                // here.
                if ((a instanceof ReactActivity) && null == savedInstanceState) {
                    activeActivities.push((Class<? extends ReactActivity>) a.getClass());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // Runs for every activity, not only React ones, and stores an empty value under
                // this instance's random key.
                bundle.putString(stateKey, "");
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // isFinishing is false when an activity is destroyed only to be recreated, so a
                // class is freed only when its activity really ends; Stack.remove drops the first
                // matching entry, nearest the bottom.
                if ((a instanceof ReactActivity) && a.isFinishing()) {
                    Class<? extends ReactActivity> cls = (Class<? extends ReactActivity>) a.getClass();
                    activeActivities.remove(cls);
                    finishedActivities.push(cls);
                }
            }
        };
    }

    /**
     * For example, after ReactActivity1 to ReactActivity3 are handed out and ReactActivity2
     * finishes, the next call returns ReactActivity2 and the one after that returns
     * ReactActivity4. If a numbered class cannot be found, null is returned and the counter still
     * advances. Handing out a class does not push it onto activeActivities; that happens only in
     * onActivityCreated.
     */
    public Class<? extends ReactActivity> nextActivityClass() {
        Class<? extends ReactActivity> cls = null;
        if (!finishedActivities.isEmpty()) {
            cls = finishedActivities.pop();
        } else {
            // 优先复用已结束的activity类，否则加载下一个编号的activity类
            if (nextIndex > 20) {
                throw new RuntimeException("Activity stack used up!");
            }
            try {
                cls = (Class<ReactActivity>) Class.forName(String.format("com.obdetro.react.activityfork.ReactActivity%d", nextIndex++));
            } catch (ClassNotFoundException e) {
            }
        }
        return cls;
    }
}
