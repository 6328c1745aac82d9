/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.utils;

import android.util.Log;

/** The SDK's own log, off until enableLog. */
public class LogUtil {
    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String message) {
        if (enabled) {
            Log.d("WeiboSDK", message);
        }
    }
}
