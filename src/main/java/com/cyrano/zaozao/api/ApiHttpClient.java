/*
 * Adjusts every outgoing request through three RequestHook overrides. It appends a platform query
 * parameter to the URL, adds the user's token pair to the form parameters when UserManager reports
 * tokens, and attaches an encrypted client-info header built from CommonParams.
 */
package com.cyrano.zaozao.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.http.RequestHook;
import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.zaozao.user.UserManager;

import java.util.HashMap;

public class ApiHttpClient extends RequestHook {

    private String clientInfo;

    @Override
    protected String rewriteUrl(String url) {
        // Picks & or ? so the parameter joins an existing query string instead of starting a
        // second one.
        if (url.indexOf("?") != -1) {
            return url + "&platform=" + "new_android";
        } else {
            return url + "?platform=" + "new_android";
        }
    }

    @Override
    protected void addFormParams(HashMap<String, String> params) {
        if (UserManager.hasTokens()) {
            params.put("token", UserManager.getToken());
            params.put("ext_token", UserManager.getExtToken());
        }
    }

    @Override
    protected void addHeaders(HashMap<String, String> headers) {
        //client-info
        if (TextUtils.isEmpty(clientInfo)) {
            JSONObject json = new JSONObject(CommonParams.getCommonParams());
            // The encrypted value is built once and cached, so the header reflects CommonParams as
            // they stood at the first call.
            clientInfo = SecurityHelper.getInstance().encrypt(json.toString());
        }
        headers.put("client-info", clientInfo);
    }

}
