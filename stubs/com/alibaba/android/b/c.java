/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.b;

import android.content.Context;

/** A service provider: h(key) answers a service for a key, or null. The stand-in does not need the context. */
public abstract class c {
    public c(Object parent) {
    }

    public void z(Context context) {
    }

    protected abstract Object h(String key);
}
