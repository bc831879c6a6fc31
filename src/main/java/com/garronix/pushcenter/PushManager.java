/*
 * Runs as a single eager instance that extends PushReceiver. It wires the MiPush and B push
 * clients to two AliasRegister helpers, which bind the user alias to each service. init must run
 * first so that the base message cache and listener exist. After that, registerBPush supplies the
 * pid and the B push device id, the MiPush regId arrives through onCommandResult, and setAlias
 * supplies the user id. Every command result is still passed on to the listener.
 */
package com.garronix.pushcenter;

import android.content.Context;

import com.garronix.socket.PushClient;
import com.garronix.pushcenter.util.AliasRegister;
import com.garronix.pushcenter.util.HttpApi;
import com.garronix.pushcenter.bpush.BPushReceiver;
import com.wormpex.sdk.errors.ErrorUtil;
import com.wormpex.sdk.tool.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PushManager extends PushReceiver {
    private static final String TAG = PushManager.class.getSimpleName();
    /**
     * Created at class load, so getInstance never returns null, but the instance has no message
     * cache until init runs.
     */
    private static PushManager INSTANCE = new PushManager();

    private String appId;
    private String alias;
    private String regId;
    private String bPushToken;
    private String bPushAccount;

    private PushClient bPushClient;
    // 小米别名注册帮助工具
    private AliasRegister miPushHelper = new AliasRegister();
    // B推送别名注册帮助工具
    private AliasRegister bPushHelper = new AliasRegister();

    public static PushManager getInstance(){
        return INSTANCE;
    }

    /**
     * Calls the base init first, so the cache and listener are set before the helpers are tagged
     * with their push type.
     */
    public void init(Context context, PushListener listener, String appId){
        super.init(context, listener);

        this.appId = appId;

        bPushHelper.setPushType("B_PUSH");
        miPushHelper.setPushType("MI_PUSH");
    }

    /**
     * The appId and appKey here go straight to MiPushClient and are separate from the appId stored
     * by init.
     */
    public void registerMiPush(Context context, String appId, String appKey){
        LogUtil.log(TAG, "registerMipush appId:" + appId);
        MiPushClient.registerPush(context, appId, appKey);
    }

    public void registerBPush(String gid, String pid){
        LogUtil.log(TAG, "registerBPush pid:" + pid + " gid:" + gid);
        // Each call stops and replaces any earlier client. Both helpers get the pid, but only B push
        // uses gid as its device id. The MiPush device id arrives later as the regId.
        if (bPushClient != null) {
            bPushClient.stop();
        }
        bPushClient = new PushClient(new BPushReceiver(), gid, pid);

        bPushHelper.setDeviceId(gid);
        bPushHelper.setPid(pid);

        miPushHelper.setPid(pid);
    }

    public void setAlias(String alias) {
        LogUtil.log(TAG, "setAlias:" + alias);
        this.alias = alias;

        miPushHelper.setUserId(this.alias);
        bPushHelper.setUserId(this.alias);

        // Helpers are started here and again after each successful registration, so whichever of
        // alias and registration comes last causes a further start.
        miPushHelper.start();
        bPushHelper.start();
    }

    /**
     * Sends the unbind request asynchronously through HttpApi, using the appId from init. The
     * outcome is only logged, and OkHttp calls onResponse for any HTTP status, so a server error
     * also lands there.
     */
    public void unsetAlias(String alias, String pid) {
        LogUtil.log(TAG, "unsetAlias:" + alias + " pid:" + pid);
        HttpApi.unbindAlias(pid, appId, alias, new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                String error = ErrorUtil.getStackTraceString(e);
                LogUtil.log(TAG, "unsetAlias onFailure:" + error);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can be called only once per response.
                LogUtil.log(TAG, "unsetAlias response:" + response.body().string());
            }
        });
    }

    /**
     * Failed commands skip the helper work but still reach the listener through the super call.
     */
    @Override public void onCommandResult(PushCommand command) {
        if(command.getType() == PushCommand.TYPE.REGISTER_MI && command.isSuccess())
        {
            regId = command.getExtra(PushCommand.REG_ID_KEY);
            LogUtil.log(TAG,"小米推送注册成功 regId:" + regId);

            miPushHelper.setDeviceId(regId);
            miPushHelper.start();
        }else if(command.getType() == PushCommand.TYPE.REGISTER_B && command.isSuccess()){
            LogUtil.log(TAG,"B推送注册成功");

            bPushHelper.start();
        }
        super.onCommandResult(command);
    }
}
