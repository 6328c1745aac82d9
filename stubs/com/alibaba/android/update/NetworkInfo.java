/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkInfo {
    public enum NetWorkType {
        NETWORK_TYPE_NONE, NETWORK_TYPE_WIFI, NETWORK_TYPE_MOBILE, NETWORK_TYPE_OTHER
    }

    public static NetWorkType a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkType.NETWORK_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkType.NETWORK_TYPE_WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetWorkType.NETWORK_TYPE_MOBILE
                : NetWorkType.NETWORK_TYPE_OTHER;
    }
}
