/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update4mtl;

import android.content.Context;

import com.cyrano.client.util.AppUtils;

import org.json.JSONObject;

/**
 * Reads the server's answer: {"hasUpdate": true|false, "update": {"name", "category", "version",
 * "priority" (an UpdatePriority value), "info", "url", "md5", "patchUrl", "extra"}}.
 */
public class d {

    public static com.alibaba.android.update4mtl.a.a a(Object data) {
        com.alibaba.android.update4mtl.a.a result = new com.alibaba.android.update4mtl.a.a();
        JSONObject json = data instanceof JSONObject ? (JSONObject) data : null;
        JSONObject update = json == null ? null : json.optJSONObject("update");
        result.kD = json != null && json.optBoolean("hasUpdate", update != null) && update != null;
        if (update != null) {
            result.a.name = update.optString("name", null);
            result.a.eV = update.optString("category", null);
            result.a.version = update.optString("version", null);
            result.a.eW = update.optString("priority", null);
            result.a.info = update.optString("info", null);
            result.a.url = update.optString("url", null);
            result.a.md5 = update.optString("md5", null);
            result.a.eX = update.optString("patchUrl", null);
            result.a.eY = update.optString("extra", null);
        }
        return result;
    }

    /** The app's version name, or "" when unknown. */
    public static String y(Context context) {
        return AppUtils.getVersion(context);
    }
}
