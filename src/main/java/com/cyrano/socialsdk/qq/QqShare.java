/*
 * Packs a SocialScene into a Bundle and hands it, with a b listener, to the object getTencent
 * returns, reporting the outcome to a ProxyActivity.ShareCallback. Both methods map onCancel to
 * status 1, a(d) to the error's errorCode with jR as the exception text, and A to status 0. The
 * two methods differ in their type tag, in how imageUrl is packed, in whether appName is set and
 * in which method they call on that object.
 */
package com.cyrano.socialsdk.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrano.socialsdk.ProxyActivity;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.SocialScene;
import com.cyrano.socialsdk.event.ShareResult;
import com.cyrano.socialsdk.util.AppUtils;
import com.cyrano.socialsdk.util.Logger2;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import java.util.ArrayList;

public class QqShare {

    private static c getTencent(Activity activity) {
        return c.a(SocialManager.getConfig().getQqAppId(), activity);
    }

    /**
     * callback may be null; every listener branch checks it before calling.
     */
    public static void shareToQq(Activity activity, SocialScene scene, final ProxyActivity.ShareCallback callback) {
        b listener = new b() {
            @Override
            public void onCancel() {
                Logger2.debug("share QQ canceled");
                if (callback != null) {
                    callback.onShareResult(new ShareResult("share_qq", 1));
                }
            }

            @Override
            public void a(d error) {
                Logger2.error("share QQ failed, errorCode:%d, errorMessage:%s, errorDetail:%s",
                    error.errorCode, error.jR, error.jS);
                if (callback != null) {
                    callback.onShareResult(new ShareResult("share_qq", error.errorCode, new Exception(error.jR)));
                }
            }

            @Override
            public void A(Object o) {
                Logger2.debug("share QQ succeed");
                if (callback != null) {
                    callback.onShareResult(new ShareResult("share_qq", 0));
                }
            }
        };
        // TextUtils.isEmpty only tests for null or zero length, so a title of "" is replaced by
        // AppUtils.getAppName(activity), while a title of "  " is kept as is.
        String title = !TextUtils.isEmpty(scene.getTitle())
            ? scene.getTitle() : AppUtils.getAppName(activity);

        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", scene.getDesc());
        bundle.putString("targetUrl", scene.getLink());
        // imageUrl is a single string here, the scene's thumb.
        bundle.putString("imageUrl", scene.getThumb());
        // appName is set only for this share, and it is always the app name, even when the scene
        // supplied its own title.
        bundle.putString("appName", AppUtils.getAppName(activity));
        getTencent(activity).a(activity, bundle, listener);
    }

    public static void shareToQzone(Activity activity, SocialScene scene, final ProxyActivity.ShareCallback callback) {
        b listener = new b() {
            @Override
            public void onCancel() {
                Logger2.debug("share QZone canceled");
                if (callback != null) {
                    callback.onShareResult(new ShareResult("share_qq_zone", 1));
                }
            }

            @Override
            public void a(d error) {
                Logger2.error("share QZone failed, errorCode:%d, errorMessage:%s, errorDetail:%s",
                        error.errorCode, error.jR, error.jS);
                if (callback != null) {
                    callback.onShareResult(new ShareResult("share_qq_zone", error.errorCode, new Exception(error.jR)));
                }
            }

            @Override
            public void A(Object o) {
                Logger2.debug("share QZone succeed");
                if (callback != null) {
                    callback.onShareResult(new ShareResult("share_qq_zone", 0));
                }
            }
        };
        String title = !TextUtils.isEmpty(scene.getTitle())
                ? scene.getTitle() : AppUtils.getAppName(activity);

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", scene.getDesc());
        params.putString("targetUrl", scene.getLink());
        ArrayList<String> imageUrl = new ArrayList<String>();
        imageUrl.add(scene.getThumb());
        // This share takes imageUrl as a string list holding exactly one entry, the thumb, which
        // ArrayList keeps even when it is null.
        params.putStringArrayList("imageUrl", imageUrl);
        // Calls d here where shareToQq calls a, and this listener's outcomes are tagged
        // share_qq_zone.
        getTencent(activity).d(activity, params, listener);
    }
}
