// Stand-in for the maker's SDK (not served): wraps a log record with the app's fields, and uploads the
// records of LogStore to the log server through the app's OkHttp client.
package com.wormpex.sdk.tracker;

import android.content.Context;
import android.content.pm.PackageManager;

import com.wormpex.GlobalEnv;
import com.wormpex.sdk.tool.LogUtil;
import com.wormpex.sdk.utils.HttpClientHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SdkTracker {
    private static final String UPLOAD_URL = GlobalEnv.isProduct() ? "https://log.example/log/upload"
            : "http://log-test.example/log/upload";
    private final Context context;

    private SdkTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SdkTracker getInstance(Context context) {
        return new SdkTracker(context);
    }

    public JSONObject wrapLog(JSONObject log) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("pkg", context.getPackageName());
        try {
            record.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            record.put("app_version", "");
        }
        record.put("time", System.currentTimeMillis());
        record.put("data", log);
        return record;
    }

    public void sendImmediately() {
        final LogStore store = LogStore.getInstance(context);
        final List<String> records = store.readAll();
        if (records.isEmpty()) {
            return;
        }
        String body = "[" + String.join(",", records) + "]";
        Request request = new Request.Builder().url(UPLOAD_URL)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("SdkTracker", "upload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    store.remove(records);
                }
                response.close();
            }
        });
    }
}
