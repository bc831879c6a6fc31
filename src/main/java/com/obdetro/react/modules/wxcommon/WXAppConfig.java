/*
 * Holds the WeChat app ids filled in under config keys and returns the production or beta one
 * according to GlobalEnv.isProduct().
 */
package com.obdetro.react.modules.wxcommon;

import com.wormpex.GlobalEnv;
import com.wormpex.standardwormpex.annotation.ConfigKey;

public class WXAppConfig {
    /**
     * 微信应用id
     */
    @ConfigKey(key = "WX_WE_CHAT_APP_ID")
    public static String appIdProduct;
    @ConfigKey(key = "WX_WE_CHAT_APP_ID_BETA")
    public static String appIdBeta;

    public static String getAppId(){
        return GlobalEnv.isProduct()? appIdProduct: appIdBeta;
    }

}
