/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): no push server sends; a run hands an
 * arriving message to PushAgent.deliverMessage (shown or handled by the registered message handler) and a tap
 * to PushAgent.clickMessage (routed by the message's after_open to the registered click handler), each on the
 * main thread. See README, "Stand-ins". */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * The library's init sets up its SDK; here it only logs, and pushSecret is ignored.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " type=" + deviceType);
        }
    }
}
