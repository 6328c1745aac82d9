/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package mtopsdk.mtop.b;

/** Network-layer switches of the mtop SDK; the stand-in has no network layer, so it ignores them. */
public class d {
    private static final d instance = new d();

    public static d a() {
        return instance;
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
