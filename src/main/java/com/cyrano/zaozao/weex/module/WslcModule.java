/*
 * Bridges the app's WebSocket connection to a Weex page. register attaches one message listener
 * per module instance, which decrypts each incoming message's data field and forwards the message
 * to the page. sendMessage encrypts outgoing data together with the user's tokens. unregister and
 * destroy detach the listener. isRegistered and mListener are the shared state, and destroy clears
 * both, so a later register can attach again. Replies to the page are maps whose result is "1" or
 * "0".
 */
package com.cyrano.zaozao.weex.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.wslc.MessageCallback;
import com.cyrano.client.wslc.WebSocketManager;
import com.cyrano.zaozao.user.UserManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class WslcModule extends WXSDKEngine.DestroyableModule {
    public final static String NAME = "wslc";

    private MessageCallback mListener;
    /**
     * Guards against adding the listener twice; while it is true, a later register only gets the
     * connection reply, and its callback receives no messages.
     */
    private boolean isRegistered;
    
    private final String KEY_RESULT = "result";

    @JSMethod(uiThread = true)
    public void register(final JSCallback jsCallback) {
        Logger2.debug("register was called");
        if (!isRegistered) {
            isRegistered = true;
            mListener = new MessageCallback() {
                @Override
                public void onMessage(String message) {
                    Logger2.debug("onMessage was called:%s", message);
                    if (TextUtils.isEmpty(message)) return;
                    JSONObject json = JSONObject.parseObject(message);
                    if (json != null && json.containsKey("data")) {
                        // The data field holds an encrypted string, which is decrypted, parsed
                        // back into a JSON object and put back under data, so the page receives an
                        // object instead of the encrypted string; messages without data are
                        // dropped.
                        final String data = json.remove("data").toString();
                        final String decrypt = SecurityHelper.getInstance().decrypt(data);
                        json.put("data", JSONObject.parseObject(decrypt));
                        message = json.toJSONString();
                        Logger2.debug("result decoded:%s", message);
                        // Keep-alive lets the same page callback receive every later message.
                        jsCallback.invokeAndKeepAlive(message);
                    }
                }
            };
            WebSocketManager.getInstance().addMessageCallback(mListener);
        }
        // When connecting, the callback is kept alive after the "1" reply. Otherwise "0" is sent
        // with a one-shot invoke, and the listener holding that spent callback is dropped, so a
        // later register attaches its own callback.
        if (WebSocketManager.getInstance().isConnecting()) {
            final Map<String, String> map = new HashMap<String, String>();
            map.put(KEY_RESULT, "1");
            jsCallback.invokeAndKeepAlive(map);
        } else {
            final Map<String, String> map = new HashMap<String, String>();
            map.put(KEY_RESULT, "0");
            destroy();
            jsCallback.invoke(map);
        }
    }

    @JSMethod(uiThread = true)
    public void unregister(final JSCallback jsCallback) {
        Logger2.debug("unregister was called");
        // Always replies "1", even when no listener was registered.
        destroy();
        final Map<String, String> map = new HashMap<String, String>();
        map.put(KEY_RESULT, "1");
        jsCallback.invoke(map);
    }

    @JSMethod(uiThread = true)
    public void sendMessage(final JSONObject jsObj, final JSCallback callback) {
        Logger2.debug("sendMessage was called:%s", jsObj);
        // The cast requires data to be a JSON object; the token and ext_token are added inside it
        // before the whole object is encrypted as one string.
        if (jsObj.containsKey("data")) {
            final JSONObject data = (JSONObject) jsObj.remove("data");
            data.put("token", UserManager.getToken());
            data.put("ext_token", UserManager.getExtToken());
            jsObj.put("data", SecurityHelper.getInstance().encrypt(data.toJSONString()));
        }
        // Added to every message, whether or not it carries data.
        jsObj.put("platform", "new_android");
        // The reply mirrors the boolean from WebSocketManager.sendMessage: "1" when it returns
        // true, "0" when it returns false.
        if (WebSocketManager.getInstance().sendMessage(jsObj.toJSONString())) {
            final Map<String, String> map = new HashMap<String, String>();
            map.put(KEY_RESULT, "1");
            callback.invoke(map);
        } else {
            final Map<String, String> map = new HashMap<String, String>();
            map.put(KEY_RESULT, "0");
            callback.invoke(map);
        }
    }

    @Override
    public void destroy() {
        // Acts only while registered, so repeated calls, such as from register's not-connecting
        // path and then unregister, remove the listener only once.
        if (isRegistered) {
            isRegistered = false;
            WebSocketManager.getInstance().removeListener(mListener);
            mListener = null;
        }
    }
}
