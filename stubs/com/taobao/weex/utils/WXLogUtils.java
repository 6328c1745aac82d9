/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    private static final String TAG = "weex";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
