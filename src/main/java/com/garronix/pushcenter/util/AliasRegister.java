/*
 * Drives binding of a user alias on the push server, retrying until the server confirms. Callers
 * set pid, appCode, userId, deviceId and pushType, then call start(), which posts retryTask to
 * send one bind request through HttpApi.bindAlias. The response callback either marks the instance
 * registered or schedules retryTask again after ten seconds, so the loop repeats until success or
 * stop(). Changing any of the five values to a different non-null value clears registered, letting
 * a later start() bind again.
 */
package com.garronix.pushcenter.util;

import android.os.Handler;
import android.text.TextUtils;

import com.garronix.jsonutil.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.wormpex.sdk.tool.LogUtil;
import com.wormpex.sdk.utils.HandlerUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 绑定别名类
 * 调用方法说明：
 * <pre>
 *     1.绑定别名所依赖的属性需先 set 值
 *     2.start(),内部会先检测必须属性是否都已设置，再进行下一步
 *     3.stop(),停止注册流程
 * </pre>
 */
public class AliasRegister {
    private static final String TAG = "AliasRegister";

    /**
     * Checked inside retryTask when it runs, so stop() also neutralises a retry posted by a
     * request still in flight when stop() was called.
     */
    private boolean stopped = false;//结束该注册流程

    /**
     * Set by a successful response and cleared by the setters; while true, start() does nothing.
     */
    private boolean registered = false;
    //绑定别名所用属性
    private String pid = null;//pId
    private String appCode = null;
    private String userId = null;
    private String deviceId = null;

    private String pushType = null;

    private Handler handler = HandlerUtil.getHandler();

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                register();
            }
        }
    };

    public void setPid(String pid) {
        // A null argument does not clear registered but still overwrites the field; for pid,
        // userId or deviceId that makes shouldStart() refuse until a non-empty value is set again.
        if (pid != null && !pid.equals(this.pid)) {
            registered = false;//一旦改变,则标记为未注册状态,后续需要绑定别名
        }
        this.pid = pid;
    }

    /**
     * 设置应用编码code,别名通道上用
     */
    public void setAppCode(String appCode) {
        if (appCode != null && !appCode.equals(this.appCode)) {
            registered = false;//一旦改变,则标记为未注册状态,后续需要绑定别名
        }
        this.appCode = appCode;
    }

    public void setUserId(String userId) {
        if (userId != null && !userId.equals(this.userId)) {
            registered = false;//一旦改变,则标记为未注册状态,后续需要绑定别名
        }
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        if (deviceId != null && !deviceId.equals(this.deviceId)) {
            registered = false;//一旦改变,则标记为未注册状态,后续需要绑定别名
        }
        this.deviceId = deviceId;
    }

    public void setPushType(String pushType) {
        if (pushType != null && !pushType.equals(this.pushType)) {
            registered = false;//一旦改变,则标记为未注册状态,后续需要绑定别名
        }
        this.pushType = pushType;
    }

    private void register() {
        HttpApi.bindAlias(pid, appCode, userId, deviceId, pushType, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onRegisterFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 counts, and the body must also parse into AliasResponse with
                // success true; anything else is treated as a failure and retried.
                if (response.code() == 200) {
                    try {
                        // string() reads the whole body and closes the response, so this path
                        // needs no separate close.
                        String rep = response.body().string();
                        LogUtil.log(TAG, "onResponse:" + rep);
                        AliasResponse aliasResponse = JsonUtil.fromJson(rep, AliasResponse.class);
                        if (aliasResponse != null && aliasResponse.success) {
                            onRegisterSuccess();
                        } else {
                            onRegisterFailed(new Exception("返回结果失败"));
                        }
                    } catch (IOException e) {
                        onRegisterFailed(e);
                    }
                } else {
                    response.close();
                    onRegisterFailed(new IllegalStateException("http 错误 code:" + response.code()));
                }
            }
        });
    }

    private void onRegisterSuccess() {
        LogUtil.log(TAG, "设置别名成功:" + this);
        registered = true;
    }

    // 失败后10秒重试
    private void onRegisterFailed(Exception e) {
        LogUtil.log(TAG, "设置别名失败:" + this + "#error:" + e.getMessage());
        // Removing first keeps at most one retry pending, even when failures arrive from
        // overlapping requests.
        handler.removeCallbacks(retryTask);
        // 1000 * 10 ms gives the ten-second wait before the next bind attempt.
        handler.postDelayed(retryTask, 1000 * 10);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AliasRegister###");
        sb.append("pid:").append(pid).append(" appCode:").append(appCode).append(" userId:").append(userId)
                .append(" deviceId:").append(deviceId).append(" pushType:").append(pushType);
        return sb.toString();
    }

    public void start() {
        LogUtil.log(TAG, "startIfNotSet");
        if (shouldStart()) {
            stopped = false;
            handler.post(retryTask);
        }
    }

    private boolean shouldStart() {
        // appCode and pushType are not required here; deviceId, userId and pid must be non-empty
        // and the alias not yet registered.
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.log(TAG, "checkShouldStart mDeviceId:" + deviceId);
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            LogUtil.log(TAG, "checkShouldStart mUserId:" + userId);
            return false;
        }
        if (TextUtils.isEmpty(pid)) {
            LogUtil.log(TAG, "checkShouldStart mPid:" + pid);
            return false;
        }

        if (registered) {
            LogUtil.log(TAG, "checkShouldStart mSuccess:" + registered);
            return false;
        }

        return true;
    }

    /**
     * Does not cancel a request already sent; its callback may still set registered or post
     * retryTask, which then exits because stopped is true.
     */
    public void stop() {
        stopped = true;//先停止
        handler.removeCallbacks(retryTask);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AliasResponse {
        public boolean success;
        public int code;
        public String message;
        public String detail;
    }
}
