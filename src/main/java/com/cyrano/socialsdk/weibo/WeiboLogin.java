/*
 * Runs Weibo single sign-on and forwards the outcome into the SDK's own login. login builds an
 * SsoHandler from the app key, redirect URL and scope in SocialManager's config, keeps it in a
 * static field, and gives it a listener through a(...). The hosting activity must then pass its
 * activity results to onActivityResult, which feeds them to that stored handler. On success the
 * uid and token go to SdkCore.loginWithThirdParty; failure and cancel report a LoginResult
 * straight to the callback.
 */
package com.cyrano.socialsdk.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrano.socialsdk.ProxyActivity;
import com.cyrano.socialsdk.SdkCore;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.util.Logger2;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLogin {
    /**
     * Holds the most recent handler so onActivityResult can reach it; each login call replaces it,
     * so only the latest login receives results.
     */
    private static SsoHandler ssoHandler;

    private static SsoHandler createSsoHandler(Activity activity) {
        final AuthInfo authInfo = new AuthInfo(activity, SocialManager.getConfig().getWeiboAppKey(),
                SocialManager.getConfig().getWeiboRedirectUrl(), SocialManager.getConfig().getWeiboScope());

        ssoHandler = new SsoHandler(activity, authInfo);
        return ssoHandler;
    }

    public static void login(Activity activity, final ProxyActivity.LoginCallback callback) {
        createSsoHandler(activity).a(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle bundle) {
                // Bundle.getString returns null for a missing key, and both values are passed on
                // unchecked.
                String openId = bundle.getString("uid");
                String token = bundle.getString("access_token");

                Logger2.debug("login Weibo succeed, openId:%s", openId);

                // The callback is not invoked here on success; it goes to
                // SdkCore.loginWithThirdParty together with the platform name "weibo".
                SdkCore.loginWithThirdParty("weibo", openId, token, callback);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Logger2.error(e, "login Weibo failed");

                if (callback != null) {
                    // The failure path reports code 2 and carries the exception, while the cancel
                    // path below reports code 1 without one.
                    callback.onLoginResult(new LoginResult("weibo", 2, e));
                }
            }

            @Override
            public void onCancel() {
                Logger2.debug("login Weibo canceled");

                if (callback != null) {
                    callback.onLoginResult(new LoginResult("weibo", 1));
                }
            }
        });


    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any login, while the handler is still null, are ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
