/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update;

import android.net.Uri;

public class e {
    /** The download's file name: the URL's last path segment, or "update.apk". */
    public static String x(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return name == null || name.length() == 0 ? "update.apk" : name;
    }
}
