/*
 * Answers one JS call with a snapshot map built from CommonParams plus the build mode, delivered
 * through the page's callback.
 */
package com.cyrano.zaozao.weex.module;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.api.CommonParams;
import com.cyrano.zaozao.d.AppConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex module "config": the app's settings a page may need, i.e. the client info every request
 * carries (CommonParams: version, os, utdid, net_type, ...) and the build mode.
 */
public class ConfigModule extends WXModule {
    public static final String NAME = "config";

    @JSMethod(uiThread = true)
    public void getConfig(JSCallback callback) {
        Logger2.debug("getConfig was called");
        // Without a callback there is nowhere to deliver the result, so nothing is built.
        if (callback == null) return;
        // Copied into a new HashMap, so adding mode leaves the map returned by CommonParams
        // unchanged.
        Map<String, Object> map = new HashMap<>(CommonParams.getCommonParams());
        // String.valueOf sends mode as a string whatever the type of AppConfig.mode.
        map.put("mode", String.valueOf(AppConfig.mode));
        callback.invoke(map);
    }
}
