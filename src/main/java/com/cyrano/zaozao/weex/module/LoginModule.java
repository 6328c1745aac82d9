/*
 * Connects the login page's script to the native sign-in paths. Each login method stores the
 * script's callback, registers one listener on the social SDK's EventBus on the first call, and
 * then starts a sign-in whose outcome later arrives as a LoginResult. The listener answers only
 * while a call is outstanding. It turns a successful result that carries tokens into a session
 * through UserManager and hands the stored callback a result map. pendingCallback, listening and
 * awaiting carry this state from a call to its answer, and destroy undoes the registration.
 */
package com.cyrano.zaozao.weex.module;

import android.text.TextUtils;

import com.cyrano.client.util.Logger2;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.event.EventBus;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.event.LoginResultListener;
import com.cyrano.socialsdk.login.LoginApi;
import com.cyrano.zaozao.user.UserManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex module "login" of the Login page: third-party sign-in (WeChat, Weibo, QQ, Alipay), the
 * account's SMS code, phone and password logins, and logout. A sign-in that yields tokens is handed
 * to UserManager.login (which posts Event 1). Each call answers its callback once with
 * {result:"1"|"0", type, code}; a newer call takes over the answer of one still running.
 */
public class LoginModule extends WXSDKEngine.DestroyableModule {
    public static final String NAME = "login";

    /**
     * Callback of the newest call still waiting. It is cleared before it is invoked, so one result
     * answers it only once.
     */
    private JSCallback pendingCallback;
    /**
     * True once loginListener is on the EventBus. await registers the listener only on the first
     * call, and destroy removes it only if it was registered.
     */
    private boolean listening;
    /** A call of this module waits for a result (other pages' modules leave theirs alone). */
    private boolean awaiting;

    private final LoginResultListener loginListener = new LoginResultListener() {
        @Override
        public void onLoginResult(LoginResult result) {
            Logger2.debug("onLoginResult:%s, %d", result.getType(), result.getResult());
            // A result with no call outstanding is dropped without touching the session or any
            // callback.
            if (!awaiting) {
                return;
            }
            awaiting = false;
            JSCallback callback = pendingCallback;
            pendingCallback = null;
            // Zero from getResult means success. For example, a type other than sms_code with
            // result 0 but an empty token still answers result "0" and code "0".
            boolean ok = result.getResult() == 0;
            // Everything but the SMS code yields the tokens of a session (userId carries extToken).
            if (ok && !"sms_code".equals(result.getType())) {
                ok = !TextUtils.isEmpty(result.getToken()) && !TextUtils.isEmpty(result.getUserId());
                if (ok) {
                    UserManager.login(result.getToken(), result.getUserId());
                }
            }
            if (callback != null) {
                Map<String, String> map = new HashMap<>();
                map.put("result", ok ? "1" : "0");
                map.put("type", result.getType());
                // code carries the raw getResult value, so the page can tell failures apart even
                // when result is "0".
                map.put("code", String.valueOf(result.getResult()));
                callback.invoke(map);
            }
        }
    };

    /**
     * Runs before each sign-in starts, so a result posted during the SDK call already finds
     * awaiting set and the new callback in place.
     */
    private void await(JSCallback callback) {
        if (!listening) {
            listening = true;
            EventBus.getInstance().addLoginListener(loginListener);
        }
        pendingCallback = callback;
        awaiting = true;
    }

    @JSMethod(uiThread = true)
    public void loginWechat(JSCallback callback) {
        await(callback);
        SocialManager.loginWechat(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void loginWeibo(JSCallback callback) {
        await(callback);
        SocialManager.loginWeibo(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void loginQq(JSCallback callback) {
        await(callback);
        SocialManager.loginQq(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void loginAlipay(JSCallback callback) {
        await(callback);
        SocialManager.loginAlipayFast(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void sendSmsCode(String phone, JSCallback callback) {
        await(callback);
        LoginApi.sendSmsCode(phone);
    }

    @JSMethod(uiThread = true)
    public void loginByPhone(String phone, String smsCode, JSCallback callback) {
        await(callback);
        LoginApi.loginByPhone(phone, smsCode);
    }

    @JSMethod(uiThread = true)
    public void loginByPassword(String loginName, String password, JSCallback callback) {
        await(callback);
        LoginApi.loginByPassword(loginName, password);
    }

    @JSMethod(uiThread = true)
    public void logout(JSCallback callback) {
        // Answers at once with only result "1", with no type or code, and leaves any outstanding
        // login call waiting.
        UserManager.logout();
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("result", "1");
            callback.invoke(map);
        }
    }

    @Override
    public void destroy() {
        if (listening) {
            listening = false;
            // Removing the listener stops the shared EventBus from holding this module after its
            // page is gone. Clearing the state means no late result reaches an old callback.
            EventBus.getInstance().removeLoginListener(loginListener);
        }
        pendingCallback = null;
        awaiting = false;
    }
}
