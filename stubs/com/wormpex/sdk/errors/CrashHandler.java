// Stand-in for the maker's SDK (not served): the default uncaught-exception handler. It collects a map from
// the registered callbacks, writes the crash report to files/crash/<millis>.json and hands the crash on to
// the handler that was there before.
package com.wormpex.sdk.errors;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    public interface CrashInfoCallback {
        void onCrash(Thread thread, Throwable throwable, Map<String, String> customMap);
    }

    private final List<CrashInfoCallback> callbacks = new CopyOnWriteArrayList<>();
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext) {
        context = appContext.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void addCrashInfoCallback(CrashInfoCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("thread", thread.getName());
        report.put("exception", Log.getStackTraceString(throwable));
        for (CrashInfoCallback callback : callbacks) {
            callback.onCrash(thread, throwable, report);
        }
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, System.currentTimeMillis() + ".json"))) {
            writer.write(new JSONObject(report).toString());
        } catch (IOException e) {
            Log.e("CrashHandler", "write crash report", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
