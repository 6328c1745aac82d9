/*
 * Follows a call from page script to native code and back on WebPage's BridgeWebView, observed
 * through Robolectric's ShadowWebView. After a page finishes loading, the JsBridge object is
 * defined by evaluated script. A call on the JsBridgeNative interface is answered by evaluating
 * JsBridge._receive with the callback id and the result. The test checks the encode and decode
 * answers against SecurityHelper. It also checks that empty data or an unknown name evaluates
 * nothing.
 */
package com.prilazo.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.router.PageRouter;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/** Page script -> JsBridge.call -> the handler's method -> the answer back to the script, on WebPage's BridgeWebView. */
@RunWith(RobolectricTestRunner.class)
public class BridgeDispatchTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private static void call(Object nativeSide, String name, String callbackId, String data) throws Exception {
        // getMethod finds only public methods; setAccessible lets invoke succeed even when the
        // declaring class itself is not public.
        Method call = nativeSide.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(nativeSide, name, callbackId, data);
    }

    @Test
    public void encodeAndDecodeAnswerThroughSecurityHelper() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        PageRouter.getInstance().openUri(Uri.parse("https://portal.example/protocol/info?id=3"));
        run.settle(1500);
        BridgeWebView web = AppRun.topPage(main).findViewById(R.id.web_view);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // the page's JsBridge object is defined when a page has loaded
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.JsBridge={call:"));

        Object nativeSide = shadow.getJavascriptInterface("JsBridgeNative");
        call(nativeSide, "encode", "cb1", "凿凿 a+b");
        run.settle(200);
        String answer = shadow.getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("JsBridge._receive(\"cb1\",\""));
        // Takes the second argument: from JsBridge._receive("cb1","X") this keeps X, between the
        // first "," pair and the closing ")".
        String cipher = answer.substring(answer.indexOf(",\"") + 2, answer.length() - 2);
        assertNotEquals("凿凿 a+b", cipher);
        // The cipher decrypts back to the input through SecurityHelper.
        assertEquals("凿凿 a+b", SecurityHelper.getInstance().decrypt(cipher));

        // The cipher is URL-decoded before decode, and the answer comes back as plain text on the
        // onPlain callback.
        call(nativeSide, "decode", "onPlain", URLDecoder.decode(cipher, "UTF-8"));
        run.settle(200);
        assertEquals("JsBridge._receive(\"onPlain\",\"凿凿 a+b\")", shadow.getLastEvaluatedJavascript());

        // empty data and unknown names get no answer
        call(nativeSide, "encode", "cb2", "");
        call(nativeSide, "nosuch", "cb3", "x");
        run.settle(200);
        // The last evaluated script is still the onPlain answer, so neither call evaluated
        // anything.
        assertTrue(shadow.getLastEvaluatedJavascript().startsWith("JsBridge._receive(\"onPlain\""));
    }
}
