/*
 * Checks that isWXAppInstalled and isWXAppSupportAPI both answer false before installWeChat and
 * true after, in call order, and that the APPID constant is the beta value from the app's
 * configuration.
 */
package com.obdetro.react.modules.wxcommon;

import static org.junit.Assert.assertEquals;

import com.obdetro.react.RnHost;

import org.junit.Test;

import java.util.List;

/** RNXWXApi's queries follow the WeChat package; APPID comes from the app's config. */
public class WXAPIModuleTest extends RnHost {
    @Test
    public void queriesFollowWeChatInstallAndAppIdIsBetaConfig() {
        WXAPIModule module = new WXAPIModule(ctx("p12"));
        Js js = new Js();
        module.isWXAppInstalled("", js);
        module.isWXAppSupportAPI("", js);
        installWeChat();
        module.isWXAppInstalled("", js);
        module.isWXAppSupportAPI("", js);

        assertEquals(List.of(false, false, true, true), js.got);
        assertEquals("YOUR_WX_APP_ID_BETA", module.getConstants().get("APPID"));
    }
}
