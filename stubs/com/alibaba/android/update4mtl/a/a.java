/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update4mtl.a;

/** A check's result: kD tells whether there is an update, a describes it. */
public class a {
    public boolean kD;
    public Info a = new Info();

    public static class Info {
        public String name;
        /** category */
        public String eV;
        public String version;
        /** priority, an UpdatePriority value */
        public String eW;
        public String info;
        public String url;
        public String md5;
        /** patch url */
        public String eX;
        /** extra */
        public String eY;
    }
}
