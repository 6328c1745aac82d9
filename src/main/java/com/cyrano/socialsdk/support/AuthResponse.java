/*
 * Copies a backend JSON reply into an AuthResult, using defaults for missing keys.
 */
package com.cyrano.socialsdk.support;

import org.json.JSONObject;

public class AuthResponse {

    public static class AuthResult {

        public int status;
        public String errorMessage;
        public int code;
        public String token;
        public String extToken;
        public String authInfo;
    }

    public static AuthResult parse(JSONObject jo) {
        AuthResult result = new AuthResult();
        // A missing status gives -1 and a missing ret gives 503. A missing top-level error or
        // authInfo becomes an empty string.
        result.status = jo.optInt("status", -1);
        result.errorMessage = jo.optString("error");
        result.code = jo.optInt("ret", 503);
        JSONObject data = jo.optJSONObject("data");
        // token and extToken stay null when data is absent or is not an object.
        if (data != null) {
            result.token = data.optString("token");
            result.extToken = data.optString("extToken");
        }
        result.authInfo = jo.optString("authInfo");
        return result;
    }
}
