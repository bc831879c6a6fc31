/*
 * Bridges JavaScript log calls into native logging. Each incoming map is turned into a JSON string
 * and then handled one of three ways: queued as a UELogTask on LogTaskExecutor, written straight
 * to local storage through LogUtils, or flushed at once through SdkTracker. sendLog and
 * sendCoreLog differ only in the priority of 4 that sendCoreLog passes to the task. The module
 * keeps no state of its own beyond its React context.
 */
package com.obdetro.react.modules.uelog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.wormpex.sdk.tool.LogTaskExecutor;
import com.wormpex.sdk.tracker.SdkTracker;
import com.wormpex.sdk.utils.LogUtils;

public class UELogModule extends ReactContextBaseJavaModule {

    private static final String TAG = "UELogModule";

     public UELogModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, not under the class name.
        return "RNXLogMonitorModule";
    }

    @Override
    public void initialize() {
        super.initialize();
        getReactApplicationContext();
    }

    @Override
    public void onReactInitialized() {
        super.onReactInitialized();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @ReactMethod
    public void sendLog(ReadableMap data){
        String json = Arguments.toJsonObject(data).toString();
        // The timestamp is taken when JavaScript calls, not when the executor later runs the task,
        // so queue delay does not shift the logged time.
        LogTaskExecutor.submit(new UELogTask(System.currentTimeMillis(), "s", TAG, "sendLog: ", json, getReactApplicationContext()));

    }

    @ReactMethod
    public void sendLocalLog(ReadableMap data) {
        String json = Arguments.toJsonObject(data).toString();
        // This path writes on the calling thread, skipping the task queue and the tracker wrapping
        // that UELogTask applies.
        LogUtils.writeLocal(TAG, json);
    }

    @ReactMethod
    public void sendLogImmediately(){
        // Asks the tracker to send what it has stored now rather than waiting.
        SdkTracker.getInstance(getReactApplicationContext()).sendImmediately();
    }

    @ReactMethod
    public void sendCoreLog(ReadableMap data){
        String json = Arguments.toJsonObject(data).toString();
        // Same as sendLog, but uses the seven-argument constructor to give the task priority 4.
        LogTaskExecutor.submit(new UELogTask(System.currentTimeMillis(), "s", TAG, "sendLog: ", json, getReactApplicationContext(), 4));
    }


}
