/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.a.b.a;

import android.app.Application;

/** The mtop adapter handed to the update client; the stand-in's check does not use it, so it keeps nothing. */
public class a_2 {
    public a_2(Application application) {
    }
}
