/*
 * Exposes A/B test lookups to Weex JS. Each bucket method reads component, module, key and value
 * from the JSON argument. It passes them to the typed getter of AbTestHolder's current
 * implementation and replies with a map holding the lookup under "result". A null JSON argument
 * skips both the lookup and the reply. A null callback still runs the lookup but drops its result.
 * The three methods differ only in how value is read and which getter receives it.
 */
package com.cyrano.client.weex.component.abtest;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.config.abtest.AbTestHolder;
import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Abtest module
 */
public class ABTestModule extends WXModule {
    /**
     * Public constant for the module's name; the JSON key constants below are per-instance fields
     * holding fixed strings.
     */
    public static final String NAME = "abtest";
    private final String COMPONENT = "component";
    private final String MODULE = "module";
    private final String KEY = "key";
    private final String VALUE = "value";
    private final String RESULT = "result";
    /**
     * Weex runs methods marked uiThread = true on the main thread, so the holder lookup happens
     * there.
     */
    @JSMethod(uiThread = true)
    public void bucketString(JSONObject json, JSCallback callback) {
        Logger2.debug("bucketString was called:%s", json);
        if (json != null) {
            // fastjson's getString yields null for an absent key, so any of these four strings may
            // reach getString as null.
            String component = json.getString(COMPONENT);
            String module = json.getString(MODULE);
            String key = json.getString(KEY);
            String value = json.getString(VALUE);
            String result = AbTestHolder.getInstance().getImpl().getString(component, module, key,  value);
            if (callback != null) {
                Map<String, Object> out = new HashMap<>();
                // For example, a lookup returning "b" is delivered to JS as {"result": "b"}.
                out.put(RESULT, result);
                callback.invoke(out);
            }
        }
    }

    /**
     * Same as bucketString, but a missing value reads as false. The value goes to getBoolean, and
     * its result is a boolean.
     */
    @JSMethod(uiThread = true)
    public void bucketBoolean(JSONObject json, JSCallback callback) {
        Logger2.debug("bucketBoolean was called:%s", json);
        if (json != null) {
            String component = json.getString(COMPONENT);
            String module = json.getString(MODULE);
            String key = json.getString(KEY);
            boolean value = json.getBooleanValue(VALUE);
            // Unlike bucketString, value is primitive here, so an absent or null entry arrives as
            // false rather than null.
            boolean result = AbTestHolder.getInstance().getImpl().getBoolean(component, module, key,  value);
            if (callback != null) {
                Map<String, Object> out = new HashMap<>();
                out.put(RESULT, result);
                callback.invoke(out);
            }
        }
    }

    /**
     * Same as bucketString, but a missing value reads as 0, and getInt is used.
     */
    @JSMethod(uiThread = true)
    public void bucketInt(JSONObject json, JSCallback callback) {
        Logger2.debug("bucketInt was called:%s", json);
        if (json != null) {
            String component = json.getString(COMPONENT);
            String module = json.getString(MODULE);
            String key = json.getString(KEY);
            int value = json.getIntValue(VALUE);
            // As with bucketBoolean, the primitive read means getInt never receives a null value,
            // only 0 when the entry is absent.
            int result = AbTestHolder.getInstance().getImpl().getInt(component, module, key,  value);
            if (callback != null) {
                Map<String, Object> out = new HashMap<>();
                out.put(RESULT, result);
                callback.invoke(out);
            }
        }
    }
}
