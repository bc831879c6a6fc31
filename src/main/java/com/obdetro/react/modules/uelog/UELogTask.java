/*
 * Defines a queued log entry that is stored when the executor runs it. execute parses the JSON,
 * lets SdkTracker wrap it, and attaches a package_info object holding the React context's project
 * id and, when the package is registered, its version. It then saves the result in LogStore and
 * records a plain line through LogUtils. Both constructors hand the time, thread name, tag,
 * message and optional priority to BaseLogTask and keep the JSON and context for execute.
 */
package com.obdetro.react.modules.uelog;

import com.facebook.react.bridge.ReactContext;
import com.obdetro.reswizard.core.PackageRegistry;
import com.obdetro.reswizard.core.model.Package;
import com.wormpex.sdk.tool.BaseLogTask;
import com.wormpex.sdk.tracker.LogStore;
import com.wormpex.sdk.tracker.SdkTracker;
import com.wormpex.sdk.utils.LogUtils;
import com.wormpex.sdk.utils.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class UELogTask extends BaseLogTask {

    public String json;
    public ReactContext reactContext;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);


    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public UELogTask(long timeMillis, String threadName,String tag,String msg,String json,ReactContext reactContext){
        super(timeMillis, threadName, tag, msg);
        this.json = json;
        this.reactContext = reactContext;

    }

    public UELogTask(long timeMillis, String threadName,String tag,String msg,String json,ReactContext reactContext, int priority){
        super(timeMillis, threadName, tag, msg, priority);
        this.json = json;
        this.reactContext = reactContext;

    }

    @Override
    public void execute() {

        try{
            // A null json makes execute a no-op, so nothing is saved or recorded.
            if(json != null){
                JSONObject jsonObj = new JSONObject(json);
                JSONObject result = SdkTracker.getInstance(SdkUtils.getContext()).wrapLog(jsonObj);

                // package info
                JSONObject packageInfo = new JSONObject();
                String projectId = reactContext.getProjectID();
                packageInfo.put("project_id",projectId);
                // The registry key is the project id plus "_android"; for example, project "shop"
                // is looked up as "shop_android".
                Package projectPackage = PackageRegistry.getInstance().getPackage(projectId+"_android");
                // An unregistered package still yields a package_info object, with only project_id
                // in it.
                if (projectPackage != null) {
                    packageInfo.put("version",projectPackage.version);
                }
                result.put("package_info",packageInfo);

                //直接入库
                LogStore.getInstance(SdkUtils.getContext()).save(result);

                // The recorded line carries the original json with the task time, not the wrapped
                // result that was saved; the "\\" literal prints as a single backslash.
                LogUtils.record("pkg: " + SdkUtils.getContext().getPackageName() + " " + "\\" + " " + getLabel(), timeMillis + " "+ json);

            }
        }catch (Exception e){
            // Malformed JSON throws JSONException and ends up here, so the entry is neither saved
            // nor recorded.
            LogUtils.error("RNLogTaskInfo","Exception" + e.getMessage());
        }

    }


}
