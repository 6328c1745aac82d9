/* Stand-in for the Alipay SDK (a sign-in service, not rebuilt here): answers as Alipay does when the user confirms. See README, "Stand-ins". */
package com.alipay.sdk.app;

import android.app.Activity;

import com.cyrano.socialsdk.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Alipay sign-in. Alipay counts as installed when the package manager lists com.eg.android.AlipayGphone.
 * authV2 blocks (call it off the UI thread) and returns resultStatus, memo and result, where result
 * is "success=true&result_code=200&app_id=..&auth_code=..&alipay_open_id=..&user_id=..".
 */
public class AuthTask {

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (authInfo == null || authInfo.length() == 0) {
            result.put("resultStatus", "4000");
            result.put("memo", "authInfo is empty");
            result.put("result", "");
            return result;
        }
        if (!AppUtils.isInstalled(activity, "com.eg.android.AlipayGphone")) {
            result.put("resultStatus", "4000");
            result.put("memo", "Alipay is not installed");
            result.put("result", "");
            return result;
        }
        String appId = "";
        for (String pair : authInfo.split("&")) {
            if (pair.startsWith("app_id=")) {
                appId = pair.substring("app_id=".length());
            }
        }
        String user = UUID.nameUUIDFromBytes((appId + ":" + activity.getPackageName()).getBytes()).toString().replace("-", "");
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=true&result_code=200&app_id=" + appId
                + "&auth_code=" + UUID.randomUUID().toString().replace("-", "")
                + "&alipay_open_id=" + user + "&user_id=" + user.substring(0, 16));
        return result;
    }
}
