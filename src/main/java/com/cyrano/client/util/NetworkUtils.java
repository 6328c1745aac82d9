/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network; a missing service, no active network and a SecurityException all count as not
 * connected.
 */
package com.cyrano.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * @return 当前是否有已连接的网络
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns null on every failure path, so callers such as isConnected need only a null check
     * and never see the exception.
     */
    static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Logger2.errorWithException(e, "no network state permission");
            return null;
        }
    }
}
