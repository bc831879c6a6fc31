// Stand-in for the maker's SDK (not served): tracks the app's screens (activities) under integer ids and
// opens new React screens on the next free class of ReactActivityStack.
package com.wormpex.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdetro.react.activityfork.ReactActivityStack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityStackUtils {
    public static final String EXTRA_VC_ID = "vcId";
    public static final String EXTRA_PROJECT_ID = "projectId";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_DATA = "data";

    private static final List<ActivityRecord> records = new ArrayList<>();
    private static int nextId = 1;

    public static class ActivityRecord {
        public final int id;
        public final Class<? extends Activity> activityClass;
        public final String projectId;
        public final String tag;
        private WeakReference<Activity> activity;

        ActivityRecord(int id, Class<? extends Activity> activityClass, String projectId, String tag) {
            this.id = id;
            this.activityClass = activityClass;
            this.projectId = projectId;
            this.tag = tag;
        }

        public Activity getActivity() {
            return activity == null ? null : activity.get();
        }
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (records) {
                    Intent intent = activity.getIntent();
                    ActivityRecord record = findActivity(intent.getIntExtra(EXTRA_VC_ID, 0));
                    if (record == null) {
                        record = new ActivityRecord(nextId++, activity.getClass(),
                                intent.getStringExtra(EXTRA_PROJECT_ID), intent.getStringExtra(EXTRA_TAG));
                        records.add(record);
                    }
                    record.activity = new WeakReference<>(activity);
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
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!activity.isFinishing()) {
                    return;
                }
                synchronized (records) {
                    for (int i = records.size() - 1; i >= 0; i--) {
                        if (records.get(i).getActivity() == activity) {
                            records.remove(i);
                        }
                    }
                }
            }
        });
    }

    /** Starts the next React screen and returns its id; the screen is tracked from now on. */
    public static int openNewVC(Activity from, String projectId, String tag, boolean host, Bundle data) {
        Class<? extends Activity> cls = ReactActivityStack.getInstance().nextActivityClass();
        ActivityRecord record;
        synchronized (records) {
            record = new ActivityRecord(nextId++, cls, projectId, tag);
            records.add(record);
        }
        Context context = from != null ? from : SdkUtils.getContext();
        Intent intent = new Intent(context, cls)
                .putExtra(EXTRA_VC_ID, record.id)
                .putExtra(EXTRA_PROJECT_ID, projectId)
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_HOST, host);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return record.id;
    }

    public static ActivityRecord findActivity(int id) {
        synchronized (records) {
            for (ActivityRecord record : records) {
                if (record.id == id) {
                    return record;
                }
            }
            return null;
        }
    }

    /** The screen created last of those still open. */
    public static Activity getTopActivity() {
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                Activity activity = records.get(i).getActivity();
                if (activity != null && !activity.isFinishing()) {
                    return activity;
                }
            }
            return null;
        }
    }
}
