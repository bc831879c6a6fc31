package com.obdetro.react.modules.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wormpex.sdk.utils.SdkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a scheme and hands its result back to the caller that sent it.
 */
public class SchemeDispatcher {
    private static final SchemeDispatcher instance = new SchemeDispatcher();
    private final Map<String, SchemeCallback> callbacks = new HashMap<>();

    public interface SchemeCallback {
        void onResult(int code, JSONObject data);
    }

    public static SchemeDispatcher getInstance() {
        return instance;
    }

    /**
     * With nothing to open the scheme, the callback gets RESULT_CANCELED and an empty object at once.
     */
    public void send(String scheme, SchemeCallback callback) {
        Context context = SdkUtils.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onResult(Activity.RESULT_CANCELED, new JSONObject());
            return;
        }
        synchronized (callbacks) {
            callbacks.put(scheme, callback);
        }
        context.startActivity(intent);
    }

    /**
     * The waiting callback gets the result once.
     */
    public void deliverResult(String scheme, int code, JSONObject data) {
        SchemeCallback callback;
        synchronized (callbacks) {
            callback = callbacks.remove(scheme);
        }
        if (callback != null) {
            callback.onResult(code, data);
        }
    }
}
