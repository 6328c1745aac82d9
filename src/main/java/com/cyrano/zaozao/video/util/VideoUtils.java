/*
 * Static helpers for the video screens: status bar colour, the Activity behind a Context, and a
 * coarse network type code. They keep no state.
 */
package com.cyrano.zaozao.video.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

public class VideoUtils {

    /** No connectivity service, or it failed. */
    public static final int NETWORK_ERROR = 0;
    /** Not connected. */
    public static final int NETWORK_NONE = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_ETHERNET = 3;
    public static final int NETWORK_MOBILE = 4;

    /**
     * Colours the status bar with the colour resource colorRes (API 21 and up).
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Below API 21 this does nothing; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for the
        // status bar colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * The Activity behind context, unwrapping ContextWrappers; null if there is none.
     */
    public static Activity getActivity(Context context) {
        // Example: a ContextThemeWrapper around an Activity is unwrapped once and the Activity
        // returned; the application context is a wrapper whose base is not one, so the loop ends
        // and null is returned.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * One of NETWORK_ERROR (0), NETWORK_NONE (1), NETWORK_WIFI (2), NETWORK_ETHERNET (3),
     * NETWORK_MOBILE (4).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is reported as NETWORK_ERROR, which is kept apart from simply not
        // being connected.
        if (manager == null) {
            return NETWORK_ERROR;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            // Any other connected type, such as VPN or Bluetooth, is reported as NETWORK_WIFI.
            default:
                return NETWORK_WIFI;
        }
    }
}
