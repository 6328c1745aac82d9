/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrano.socialsdk.util.AppUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.UUID;

/**
 * Sign-in through the Weibo app, which counts as installed when the package manager lists com.sina.weibo.
 * After the user confirms, Weibo answers with an activity result (uid, access_token, refresh_token,
 * expires_in) that authorizeCallBack hands to the listener.
 */
public class SsoHandler {

    private static final int REQUEST_SSO = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void a(WeiboAuthListener authListener) {
        if (TextUtils.isEmpty(authInfo.getAppKey()) || !AppUtils.isInstalled(activity, "com.sina.weibo")) {
            authListener.onWeiboException(new WeiboException("Weibo is not installed"));
            return;
        }
        this.listener = authListener;
        final Intent result = new Intent();
        result.putExtras(tokenBundle(activity, authInfo.getAppKey()));
        LogUtil.d("sso answered");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authorizeCallBack(REQUEST_SSO, Activity.RESULT_OK, result);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SSO || listener == null) {
            return;
        }
        WeiboAuthListener target = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
        } else if (data.hasExtra("error")) {
            target.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            target.onComplete(data.getExtras());
        }
    }

    /** The token Weibo grants the signed-in user: a stable uid for this app and a fresh token. */
    public static Bundle tokenBundle(Context context, String appKey) {
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs((appKey + ":" + context.getPackageName()).hashCode())));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        return values;
    }
}
