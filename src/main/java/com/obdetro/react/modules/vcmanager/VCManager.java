/*
 * Exposes screen navigation to JavaScript. Activities tracked by ActivityStackUtils carry integer
 * ids, which JavaScript holds and passes back as strings. The module also keeps view history in
 * ViewHistoryManager, sends schemes and returns their results through SchemeDispatcher, and
 * toggles auto-rotation for the current activity. Opening, returning to and closing the current
 * activity run on the UI thread; history, scheme and closeVC calls run on the calling thread.
 * mOrientationListener is the only instance state and is bound to one activity at a time.
 */
package com.obdetro.react.modules.vcmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.init.ViewHistoryManager;
import com.obdetro.react.modules.scheme.SchemeDispatcher;
import com.wormpex.sdk.utils.ActivityStackUtils;
import com.wormpex.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VCManager extends ReactContextBaseJavaModule {
    public static final String TAG = "VCManager";
    /**
     * Created on first enable and replaced when rotation is enabled from a different activity.
     */
    private AutoRotationListener mOrientationListener;

    public VCManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXViewControllerManager";
    }

    @ReactMethod
    public void openNewVC(final String projectId, final ReadableMap params,final Callback callback) {
        // The work and the callback both run on the UI queue thread; the callback receives null as
        // the error, then the new id.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                String tag = null;
                if (params.hasKey("tag")) {
                    tag = params.getString("tag");
                }
                boolean host = false;
                // Boolean.valueOf yields true only for "true" in any case, so values such as "yes"
                // or "1" leave host false.
                if (params.hasKey("host") && !TextUtils.isEmpty(params.getString("host"))) {
                    host = Boolean.valueOf(params.getString("host"));
                }
                Bundle bundle = null;
                // The data map travels to the new activity as a Bundle; when it is absent, null is
                // passed.
                if (params.hasKey("data")) {
                    bundle = Arguments.toBundle(params.getMap("data"));
                }
                int vcId = ActivityStackUtils.openNewVC(getCurrentActivity(), projectId, tag, host, bundle);
                callback.invoke(null,vcId);
            }
        });
    }

    @ReactMethod
    public void backToVC(final String vcId) {
      getReactApplicationContext().runOnUiQueueThread(new Runnable() {
          @Override
          public void run() {
              Activity topActivity = ActivityStackUtils.getTopActivity();
              if (topActivity == null) {
                  LogUtils.error(TAG, "backToVC(): Cannot find top activity");
              } else {
                  // Integer.valueOf throws NumberFormatException for a non-numeric vcId.
                  ActivityStackUtils.ActivityRecord activityInfo = ActivityStackUtils.findActivity(Integer.valueOf(vcId));
                  Assertions.assertNotNull(activityInfo, "Can not find this activity in activity stack");

                  Intent backIntent = new Intent(getCurrentActivity(), activityInfo.activityClass);
                  // With CLEAR_TOP and SINGLE_TOP, the activities above an existing instance of
                  // that class are finished, and that instance receives the intent instead of a
                  // new one being created.
                  backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                          Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  topActivity.startActivity(backIntent);
              }
          }
      });
    }

    @ReactMethod
    public void closeCurrentVC() {
        // The activity is checked again inside the runnable because it may be gone by the time the
        // UI thread runs it.
        if (getCurrentActivity() == null) {
            LogUtils.error(TAG, "closeCurrentVC(): Cannot find top activity");
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = getCurrentActivity();
                    if (currentActivity != null) {
                        currentActivity.finish();
                    }
                }
            });
        }
    }

    @ReactMethod
    public void queryViewHistory(Promise promise) {
        // Entries are resolved in the order getHistory returns them; a null tag becomes the string
        // "null" through the concatenation.
        List<ViewHistoryManager.ViewRecord> vcs = ViewHistoryManager.getInstance().getHistory();
        WritableArray vcsArrayObject = Arguments.createArray();
        for (ViewHistoryManager.ViewRecord vc : vcs) {
            WritableMap vcMap = Arguments.createMap();
            vcMap.putString("name", vc.name);
            vcMap.putString("projectId", vc.projectId);
            vcMap.putString("tag", vc.tag+"");
            vcsArrayObject.pushMap(vcMap);
        }
        promise.resolve(vcsArrayObject);
    }


    @ReactMethod
    public void recordViewHistory(final String vcId, ReadableArray scheme) {
        List<String> schemeArray = new ArrayList<>();
        for (int i = 0; i < scheme.size(); i ++) {
            schemeArray.add(scheme.getString(i));
        }
        // vcId is parsed as an integer here too, so the id must be the numeric one openNewVC
        // returned.
        ViewHistoryManager.getInstance().record(Integer.valueOf(vcId), schemeArray);
    }

    @ReactMethod
    public void sendScheme(String scheme,final Promise promise) {
        SchemeDispatcher.getInstance().send(scheme, new SchemeDispatcher.SchemeCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                // The result code is ignored, so the promise resolves for success and cancel alike
                // and carries only the data.
                promise.resolve(Arguments.fromJsonObject(data));
            }
        });
    }

    @ReactMethod
    public void schemeCallBack(String scheme, ReadableMap data) {
        // A present, non-null "data" entry delivers RESULT_OK; otherwise RESULT_CANCELED. In
        // both cases the whole map is passed, not just the "data" entry.
        if (data.hasKey("data") && (data.getType("data") != ReadableType.Null)) {
            SchemeDispatcher.getInstance().deliverResult(scheme, Activity.RESULT_OK, Arguments.toJsonObject(data));
        } else {
            SchemeDispatcher.getInstance().deliverResult(scheme, Activity.RESULT_CANCELED, Arguments.toJsonObject(data));
        }
    }

    @ReactMethod
    public void closeVC (String vcId) {
        // An unknown id or an already released activity is skipped silently, unlike backToVC,
        // which asserts.
        ActivityStackUtils.ActivityRecord activityInfo = ActivityStackUtils.findActivity(Integer.valueOf(vcId));
        if (activityInfo != null && activityInfo.getActivity() != null) {
            activityInfo.getActivity().finish();
        }
    }

    @ReactMethod
    public void setCurrentVCAutoRotation(boolean isEnable, int duration, Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            // With no current activity, the promise is rejected with code "1" and the listener is
            // left untouched.
            promise.reject("1", "app in background");
            return;
        }
        if (isEnable) {
            // The listener follows the current activity; one built for an earlier activity is
            // disabled and replaced.
            if (mOrientationListener == null || mOrientationListener.activity != currentActivity) {
                if (mOrientationListener != null) {
                    mOrientationListener.disable();
                }
                mOrientationListener = new AutoRotationListener(currentActivity);
            }
            // enable runs even when the existing listener is reused, so repeated enables are
            // tolerated.
            mOrientationListener.enable();
        } else {
            if (null != mOrientationListener) {
                // Disabling keeps the listener, so a later enable on the same activity reuses it.
                mOrientationListener.disable();
            }
        }
        promise.resolve(true);
    }
}
