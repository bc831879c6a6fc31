/*
 * Builds JSON request bodies for the alias bind and unbind endpoints and sends them asynchronously
 * with the shared OkHttp client. The caller's Callback receives the result on an OkHttp dispatcher
 * thread, not on the calling thread.
 */
package com.garronix.pushcenter.util;

import android.text.TextUtils;

import com.wormpex.GlobalEnv;
import com.wormpex.sdk.tool.LogUtil;
import com.wormpex.sdk.utils.HttpClientHolder;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {

    public static final String MI_PUSH_TYPE = "MI_PUSH";
    public static final String B_PUSH_TYPE = "B_PUSH";
    private static final String TAG = "HttpApi";
    /**
     * Chosen once when the class loads, from GlobalEnv.isProduct(); BIND_URL and UNBIND_URL switch
     * together.
     */
    private static final String BIND_URL = GlobalEnv.isProduct() ? "https://notify-api.example/notify/bind"
            : "http://b1.notify-api-test.example/notify/bind";
    private static final String UNBIND_URL = GlobalEnv.isProduct() ? "https://notify-api.example/notify/unbind"
            : "http://b1.notify-api-test.example/notify/unbind";
    /**
     * RequestBody.create encodes the body text as UTF-8 because of the charset in this type.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * @param appCode    app代号
     * @param pushType   推送类型
     */
    public static void bindAlias(String pid, String appCode, String userId, String deviceId, String pushType, Callback ucb) {
        JSONObject jsonObject = new JSONObject();
        try {
            // pid, appCode and pushType are sent only when non-empty; with pid "p1", userId "u1",
            // deviceId "d1" and the others empty, the body carries pId, userId, deviceId and
            // deviceType only.
            if (!TextUtils.isEmpty(pid)) {
                jsonObject.putOpt("pId", pid);
            }
            if (!TextUtils.isEmpty(appCode)) {
                jsonObject.putOpt("appCode", appCode);
            }
            if (!TextUtils.isEmpty(pushType)) {
                jsonObject.putOpt("pushType", pushType);
            }
            // putOpt skips a null value, so a null userId or deviceId is left out of the body,
            // while an empty string is still sent.
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("deviceId", deviceId);
            jsonObject.putOpt("deviceType", "ANDROID");
        } catch (JSONException e) {
            LogUtil.log(TAG, "setAlias:" + e.getMessage());
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString());
        Request request = new Request.Builder().url(BIND_URL).post(requestBody).build();
        // enqueue returns at once; network failures arrive through ucb.onFailure.
        HttpClientHolder.getClient().newCall(request).enqueue(ucb);
    }

    /**
     * Sends only pId, appCode and userId, with the same empty and null rules as bindAlias.
     */
    public static void unbindAlias(String pid, String appCode, String userId, Callback ucb) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(pid)) {
                jsonObject.putOpt("pId", pid);
            }
            if (!TextUtils.isEmpty(appCode)) {
                jsonObject.putOpt("appCode", appCode);
            }
            jsonObject.putOpt("userId", userId);
        } catch (JSONException e) {
            LogUtil.log(TAG, "unsetAlias:" + e.getMessage());
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString());
        Request request = new Request.Builder().url(UNBIND_URL).post(requestBody).build();
        HttpClientHolder.getClient().newCall(request).enqueue(ucb);
    }
}
