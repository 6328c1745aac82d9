/* Stand-in for the logger of the UT analytics SDK (com.alibaba.analytics, not rebuilt here). See README,
 * "Stand-ins". */
package com.alibaba.analytics.a;

import android.util.Log;

public class j {
    public static void e(String message) {
        Log.e("UTAnalytics", message);
    }
}
