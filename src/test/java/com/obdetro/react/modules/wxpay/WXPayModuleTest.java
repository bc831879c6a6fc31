package com.obdetro.react.modules.wxpay;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.react.RnHost;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J11: RNXWXPay.pay as JS calls it, with no WeChat to pay. */
public class WXPayModuleTest extends RnHost {
    private static List<String> answers(Js js) {
        List<String> list = new ArrayList<>();
        js.got.forEach(m -> list.add(json(m)));
        return list;
    }

    @Test
    public void payAnswersOnceByResultDuplicateResumeOrNullMap() throws Exception {
        WXPayModule.onPayResult(null); // ends a payment left waiting by an earlier test
        ReactApplicationContext ctx = ctx("p11");
        WXPayModule module = new WXPayModule(ctx);
        module.initialize();
        String full = "{partnerId:'pa',prepayId:'pr',packageValue:'Sign=WXPay',nonceStr:'n',timeStamp:'1',sign:'s'}";
        Js nullMap = new Js(), paid = new Js(), first = new Js(), second = new Js();

        module.pay(null, nullMap);
        module.pay(map(full), paid);
        assertEquals(0, paid.got.size());
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.errStr = "ok";
        resp.returnKey = "rk";
        WXPayModule.onPayResult(resp);
        WXPayModule.onPayResult(resp);
        module.pay(map(full), first);
        module.pay(map(full), second);
        assertEquals(0, second.got.size());
        ctx.onHostResume(null);

        assertEquals(List.of(q("{'errCode':-2}")), answers(nullMap));
        assertEquals(List.of(q("{'errCode':0,'errString':'ok','returnKey':'rk'}")), answers(paid));
        assertEquals(List.of(q("{'errCode':-100}")), answers(first));
        assertEquals(List.of(q("{'errCode':-2}")), answers(second));
    }
}
