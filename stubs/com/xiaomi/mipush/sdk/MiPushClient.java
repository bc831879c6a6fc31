// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk, not served): the client side of the push service.
// registerPush registers at once: it makes a regId for the app and broadcasts the "register" result to the
// app's PushMessageReceiver, as the service does when registration succeeds.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    /** The regId is the same for the same package, appId and appKey, like a device's registration. */
    public static void registerPush(Context context, String appId, String appKey) {
        String seed = context.getPackageName() + "/" + appId + "/" + appKey;
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        MiPushCommandMessage result =
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null);
        Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, result);
        context.sendBroadcast(intent);
    }
}
