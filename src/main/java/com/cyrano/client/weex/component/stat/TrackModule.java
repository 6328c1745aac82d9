/*
 * Forwards three kinds of tracking calls to the analytics backend off the UI thread. Each method
 * checks for a name, flattens params into a string map and calls the matching tracker method.
 */
package com.cyrano.client.weex.component.stat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker module: pages record control clicks, control exposures and custom events. Each call takes
 * {name, params}; params is a flat object whose values are sent as strings. A call without a name is
 * only logged.
 */
public class TrackModule extends WXModule {

    private static final String KEY_NAME = "name";
    private static final String KEY_PARAMS = "params";

    /**
     * uiThread = false runs the call on the Weex JS thread instead of the UI thread.
     */
    @JSMethod(uiThread = false)
    public void click(JSONObject json) {
        if (hasName(json)) {
            AnalyticsProvider.getInstance().getAnalytics().trackControlClickWithProperties(json.getString(KEY_NAME), params(json));
        }
    }

    @JSMethod(uiThread = false)
    public void expose(JSONObject json) {
        if (hasName(json)) {
            AnalyticsProvider.getInstance().getAnalytics().trackControlExposeWithProperties(json.getString(KEY_NAME), params(json));
        }
    }

    @JSMethod(uiThread = false)
    public void custom(JSONObject json) {
        if (hasName(json)) {
            AnalyticsProvider.getInstance().getAnalytics().trackCustomHit(json.getString(KEY_NAME), params(json));
        }
    }

    /**
     * Fails for a null object and for a missing or empty name, and logs the whole payload in both
     * cases.
     */
    private boolean hasName(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.getString(KEY_NAME))) {
            Logger2.error("tracker: no name in %s", json);
            return false;
        }
        return true;
    }

    /**
     * Always returns a map, empty when params is absent or not an object. Values become strings
     * through String.valueOf, so {count: 3, ok: true} gives {"count": "3", "ok": "true"}, a null
     * value gives "null" and a nested object becomes its toString text.
     */
    private Map<String, String> params(JSONObject json) {
        Map<String, String> out = new HashMap<>();
        Object params = json.get(KEY_PARAMS);
        if (params instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                out.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return out;
    }
}
