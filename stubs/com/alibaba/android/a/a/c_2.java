/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.a.a;

/** The answer of a check: dn() tells whether the server answered, h() is its JSON (org.json.JSONObject). */
public class c_2 {
    private final boolean ok;
    private final Object data;

    public c_2(boolean ok, Object data) {
        this.ok = ok;
        this.data = data;
    }

    public boolean dn() {
        return ok;
    }

    public Object h() {
        return data;
    }

    @Override
    public String toString() {
        return "c_2{ok=" + ok + ", data=" + data + "}";
    }
}
