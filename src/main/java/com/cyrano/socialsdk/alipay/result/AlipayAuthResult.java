/*
 * Parses the map that AuthTask.authV2 returns into fields. The two plain keys are copied, then
 * result is split on '&' and each k=v pair is matched by its key. A null map, or an empty result,
 * leaves the fields that step would set null.
 */
package com.cyrano.socialsdk.alipay.result;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果: the map from AuthTask.authV2. "resultStatus" and "memo" are plain keys; "result"
 * is an '&'-joined k=v string holding result_code, auth_code and alipay_open_id.
 */
public class AlipayAuthResult {

    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * @param removeBrackets strip the double quotes that may wrap the values in "result"
     */
    public AlipayAuthResult(Map<String, String> raw, boolean removeBrackets) {
        if (raw == null) {
            return;
        }
        resultStatus = raw.get("resultStatus");
        memo = raw.get("memo");
        String result = raw.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: result_code="200"&auth_code="abc" with removeBrackets true gives resultCode 200
        // and authCode abc; with false the quotes are kept.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty key are skipped; a value may contain '=' because
            // only the first one splits.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // A value is unwrapped only if it is at least two characters long and both starts and
            // ends with a quote, so a lone quote stays.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys are ignored, and a repeated key keeps its last value.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getMemo() {
        return memo;
    }
}
