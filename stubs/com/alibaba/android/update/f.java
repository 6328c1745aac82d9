/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences (downloaded file path and md5). */
public class f {
    public static final String PREFS = "update_preferences";
    public static final String KEY_FILE_PATH = "update_preference_downloaded_file_path";
    public static final String KEY_FILE_MD5 = "update_preference_downloaded_file_md5";

    private final SharedPreferences preferences;

    private f(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static f a(Context context) {
        return new f(context);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }
}
