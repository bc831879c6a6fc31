/*
 * Runs WXPayModule.pay through five separate callbacks and checks that each received exactly one
 * JSON answer. A null map answers errCode -2. Two payments made without WeChat end with -100 and
 * -2. With WeChat installed, WXAPIFactory.setPays chooses the result, and the answer comes back
 * once the started WXPayEntryActivity is created, with empty errString and returnKey. For a paid
 * result, that screen is already finishing.
 */
package com.obdetro.react.modules.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.garronix.ec.android.wxapi.WXPayEntryActivity;
import com.obdetro.react.RnHost;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** RNXWXPay.pay as JS calls it; WeChat's answer comes back through the app's pay entry screen. */
public class WXPayModuleTest extends RnHost {
    private static List<String> answers(Js js) {
        List<String> list = new ArrayList<>();
        js.got.forEach(m -> list.add(json(m)));
        return list;
    }

    @Test
    public void payAnswersOnceThroughEntryScreenDuplicateResumeOrNullMap() throws Exception {
        // Payment state is static in WXPayModule, so it outlives the module instances of other
        // tests.
        WXPayModule.onPayResult(null); // ends a payment left waiting by an earlier test
        ReactApplicationContext ctx = ctx("p11");
        WXPayModule module = new WXPayModule(ctx);
        module.initialize();
        String full = "{partnerId:'pa',prepayId:'pr',packageValue:'Sign=WXPay',nonceStr:'n',timeStamp:'1',sign:'s'}";
        Js nullMap = new Js(), first = new Js(), second = new Js(), unpaid = new Js(), paid = new Js();

        module.pay(null, nullMap);
        module.pay(map(full), first); // no WeChat: nothing answers
        module.pay(map(full), second);
        ctx.onHostResume(null);
        installWeChat();
        WXAPIFactory.setPays(false);
        module.pay(map(full), unpaid);
        assertTrue(createStarted().get() instanceof WXPayEntryActivity);
        WXAPIFactory.setPays(true);
        module.pay(map(full), paid);
        assertTrue(createStarted().get().isFinishing());
        // This last resume must add nothing: each list below holds a single answer.
        ctx.onHostResume(null);

        assertEquals(List.of(q("{'errCode':-2}")), answers(nullMap));
        assertEquals(List.of(q("{'errCode':-100}")), answers(first));
        assertEquals(List.of(q("{'errCode':-2}")), answers(second));
        assertEquals(List.of(q("{'errCode':-2,'errString':'','returnKey':''}")), answers(unpaid));
        assertEquals(List.of(q("{'errCode':0,'errString':'','returnKey':''}")), answers(paid));
    }
}
