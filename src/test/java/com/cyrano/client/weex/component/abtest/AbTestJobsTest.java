/*
 * Stores variations for the "feed" component's "layout" module, then calls the "abtest" module's
 * string, boolean and int bucket methods through call and checks what they answer. A stored value
 * comes back converted to the asked type ("true" to true, "12" to 12); a key with nothing stored
 * gives back the default the caller passed. Variations are cleared after each test so none carries
 * over.
 */
package com.cyrano.client.weex.component.abtest;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.zaozao.AppRun;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A/B: the weex "abtest" module answers the variation the experiment table holds, else the caller's default. */
@RunWith(RobolectricTestRunner.class)
public class AbTestJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void clear() {
        com.alibaba.ut.abtest.b_2.clearVariations();
    }

    @Test
    public void variationOrDefault() throws Exception {
        // Launching the app first registers the "abtest" module with the engine.
        new AppRun().launch(null);
        ABTestModule module = (ABTestModule) WXSDKEngine.getModuleClass("abtest").newInstance();
        com.alibaba.ut.abtest.b_2.setVariation("feed", "layout", "style", "card");
        com.alibaba.ut.abtest.b_2.setVariation("feed", "layout", "video", "true");
        com.alibaba.ut.abtest.b_2.setVariation("feed", "layout", "size", "12");

        assertEquals("card", call(module, "string", "style", "list"));
        assertEquals(true, call(module, "boolean", "video", false));
        assertEquals(12, call(module, "int", "size", 3));
        assertEquals("list", call(module, "string", "other", "list"));
        assertEquals(false, call(module, "boolean", "other", false));
        assertEquals(3, call(module, "int", "other", 3));
    }

    /**
     * Builds the arguments for the fixed component and module and keeps the "result" the callback
     * receives; it reads the result right after the call, so it is null unless the module answers
     * before returning.
     */
    private static Object call(ABTestModule module, String type, String key, Object value) {
        JSONObject args = new JSONObject();
        args.put("component", "feed");
        args.put("module", "layout");
        args.put("key", key);
        args.put("value", value);
        final Object[] result = new Object[1];
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                result[0] = ((Map<?, ?>) data).get("result");
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Either answer path records the result.
                invoke(data);
            }
        };
        if (type.equals("string")) {
            module.bucketString(args, callback);
        } else if (type.equals("boolean")) {
            module.bucketBoolean(args, callback);
        } else {
            module.bucketInt(args, callback);
        }
        return result[0];
    }
}
