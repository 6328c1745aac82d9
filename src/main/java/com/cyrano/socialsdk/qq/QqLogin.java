/*
 * Passes the configured QQ scope and a b listener to the object getTencent returns, and turns the
 * listener's three outcomes into LoginResult values tagged qq. Cancels and errors go straight to
 * the caller's ProxyActivity.LoginCallback. The success path parses openid and access_token from
 * the reply and passes them, with the callback, to SdkCore.loginWithThirdParty. Unlike LoginApi,
 * nothing here goes through EventBus.
 */
package com.cyrano.socialsdk.qq;

import android.app.Activity;
import android.content.Intent;

import com.cyrano.socialsdk.ProxyActivity;
import com.cyrano.socialsdk.SdkCore;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.util.Logger2;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin {

    private static c getTencent(Activity activity) {
        return c.a(SocialManager.getConfig().getQqAppId(), activity);
    }

    /**
     * callback may be null, and each path here that calls it checks first; onCancel reports result
     * 1.
     */
    public static void login(Activity activity, final ProxyActivity.LoginCallback callback) {
        getTencent(activity).b(activity, SocialManager.getConfig().getQqScope(),
            new b() {

                @Override
                public void onCancel() {
                    Logger2.debug("login QQ canceled");
                    if (callback != null) {
                        callback.onLoginResult(new LoginResult("qq", 1));
                    }
                }

                @Override
                public void a(d error) {
                    // The logged message joins errorCode, jR and jS with '#', while the result
                    // keeps only errorCode and jR.
                    Logger2.error(new Exception(error.errorCode + "#" +
                        error.jR + "#" + error.jS), "login QQ failed");
                    if (callback != null) {
                        callback.onLoginResult(new LoginResult("qq", error.errorCode, new Exception(error.jR)));
                    }
                }

                @Override
                public void A(Object obj) {
                    try {
                        JSONObject json = new JSONObject(obj.toString());
                        // getString throws JSONException when a key is missing, so a reply without
                        // openid or access_token is reported as result 2.
                        String openId = json.getString("openid");
                        String accessToken = json.getString("access_token");
                        Logger2.debug("login QQ succeed, openId:%s", openId);
                        // On success the callback is handed on to SdkCore.loginWithThirdParty instead of
                        // being called here.
                        SdkCore.loginWithThirdParty("qq", openId, accessToken, callback);
                    } catch (JSONException e) {
                        Logger2.error(e, "login QQ parse JSON failed");
                        if (callback != null) {
                            callback.onLoginResult(new LoginResult("qq", 2, e));
                        }
                    }
                }
            });
    }

    /**
     * Forwards the three activity-result arguments unchanged to c.b, with null as the last
     * argument.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        c.b(requestCode, resultCode, data, null);
    }
}
