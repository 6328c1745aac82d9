/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): nothing arrives from outside; a run
 * hands a tap to PushAgent.clickMessage, which passes it on the main thread to the registered click handler
 * (routed by the message's after_open). See README, "Stand-ins". */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " type=" + deviceType);
        }
    }
}
