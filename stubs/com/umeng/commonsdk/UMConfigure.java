/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): nothing arrives from outside; a run
 * hands a message to PushAgent.deliverMessage (shown or handled by the registered message handler) and a tap
 * to PushAgent.clickMessage (routed to the registered click handler). See README, "Stand-ins". */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        if (logEnabled) {
            Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " type=" + deviceType);
        }
    }
}
