/*
 * Joins page script and a native handler in both directions. The script injected after each load
 * defines JsBridge, whose call goes through the JsBridgeNative interface to NativeBridge, which
 * moves the call to the main thread where dispatch finds the handler method by reflection. Answers
 * go back through sendToJs, which evaluates JsBridge._receive on the main thread. The handler is a
 * field read at dispatch time and the interface object is added once, so replacing the handler
 * needs no reload.
 */
package com.prilazo.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prilazo.rtp.Logger2;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView with the JS bridge: page script calls JsBridge.call(name, data[, callback]); the call
 * reaches the handler's @JavascriptInterface method name(callbackId, data), objects given as JSON
 * text. The handler answers with callJs(callbackId, result), which reaches the callback (a
 * function, or the name of a global function).
 */
public class BridgeWebView extends WebView {
    private static final String NATIVE_NAME = "JsBridgeNative";
    /**
     * The leading window.JsBridge check keeps a second injection from replacing the object and
     * losing pending callbacks in cbs. A function callback gets an id cb1, cb2 and so on from seq
     * and is deleted after its first answer. Any other non-null callback is sent as its string, so
     * _receive calls the global function of that name, as often as answers come. Non-string data
     * is stringified, so call('share', {a:1}, fn) reaches native as ('share', 'cb1', '{"a":1}').
     */
    private static final String BRIDGE_SCRIPT = "(function(){if(window.JsBridge)return;var cbs={},seq=0;"
            + "window.JsBridge={call:function(name,data,cb){var id='';"
            + "if(typeof cb==='function'){id='cb'+(++seq);cbs[id]=cb;}else if(cb!=null){id=String(cb);}"
            + NATIVE_NAME + ".call(name,id,(data==null||typeof data==='string')?data:JSON.stringify(data));},"
            + "_receive:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}"
            + "else if(typeof window[id]==='function'){window[id](data);}}};})();";

    /**
     * Bound to the main looper so work from the JavaScript interface thread can be posted where
     * WebView calls belong.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewBridge handler;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // One interface for the view's whole life that forwards to the current handler, so a
        // handler set after a load is reached as well.
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new BridgeViewClient(this));
    }

    /**
     * A null handler clears the current one; later calls from the page are then only logged by
     * dispatch.
     */
    public void setHandler(WebViewBridge handler) {
        this.handler = handler;
        if (handler != null) {
            handler.attach(this);
        }
    }

    public void sendToJs(String callbackId, String data) {
        // Both values are quoted as JavaScript string literals, so quotes and newlines in data
        // stay inside the string; the page gets data as text and parses any JSON itself.
        final String script = "JsBridge._receive(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(data) + ")";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluate(script);
            }
        });
    }

    /**
     * Defines the page's JsBridge object; BridgeViewClient runs it when a page has loaded.
     */
    void injectBridge() {
        evaluate(BRIDGE_SCRIPT);
    }

    private void evaluate(String script) {
        evaluateJavascript(script, null);
    }

    private void runOnMain(Runnable task) {
        // Runs inline when already on the main thread, so calls from main keep their order without
        // an extra post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Calls the handler's public @JavascriptInterface method name(String, String) on the main
     * thread.
     */
    void dispatch(String name, String callbackId, String data) {
        // Read once so the null check and the invocation use the same handler.
        WebViewBridge current = handler;
        if (current == null || name == null) {
            Logger2.error(null, "No handler for %s", name);
            return;
        }
        try {
            // getMethod finds only public methods, inherited ones included, taking exactly two
            // Strings; any other signature ends in NoSuchMethodException.
            Method method = current.getClass().getMethod(name, String.class, String.class);
            // Limits the page to methods the handler marked for it, so other public two-String
            // methods cannot be reached by name.
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                Logger2.error(null, "%s is not a @JavascriptInterface method", name);
                return;
            }
            method.setAccessible(true);
            method.invoke(current, callbackId, data);
        } catch (NoSuchMethodException e) {
            Logger2.error(e, "No bridge method %s", name);
        } catch (IllegalAccessException e) {
            Logger2.error(e, "Bridge method %s not accessible", name);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the handler method is unwrapped and rethrown, so it
            // leaves the posted task on the main thread instead of being logged.
            throw new RuntimeException(e.getCause());
        }
    }

    private class NativeBridge {
        /**
         * Called by the page on a WebView background thread, not the main one, so the call is
         * handed to runOnMain before the handler is touched.
         */
        @JavascriptInterface
        public void call(final String name, final String callbackId, final String data) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, callbackId, data);
                }
            });
        }
    }
}
