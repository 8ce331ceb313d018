/*
 * Stand-in for the Tencent XG push SDK (a push service, not served by any registry):
 * registering answers the app at once with a register-result broadcast carrying a new token.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("errorCode", XGPushBaseReceiver.SUCCESS);
        intent.putExtra("token", UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }
}
