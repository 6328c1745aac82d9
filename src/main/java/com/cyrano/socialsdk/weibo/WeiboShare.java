/*
 * Shares a SocialScene to Weibo as a message holding text plus a web page. share builds the
 * message on a worker thread, where it may download the thumbnail. It then switches to the UI
 * thread, reads a stored access token, and passes the request, auth info, token and listener to a
 * newly created f kept in a static field. handleShareIntent later hands returned intents to that
 * same stored object, so it only acts after share has run. The listener stores any session-valid
 * token it receives in TokenStore.
 */
package com.cyrano.socialsdk.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.SocialScene;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.AppUtils;
import com.cyrano.socialsdk.util.BitmapUtils;
import com.cyrano.socialsdk.util.Logger2;
import com.cyrano.socialsdk.weibostore.TokenStore;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.i;
import com.sina.weibo.sdk.api.a.m;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.j;

import java.net.URI;

public class WeiboShare {
    /**
     * Assigned by createShareApi on every share and read by handleShareIntent; it stays null until
     * the first share.
     */
    private static f shareApi;

    private static f createShareApi(final Activity activity) {
        // Replaces the stored instance on every call, using the Weibo app key from the SDK config.
        shareApi = m.a(activity, SocialManager.getConfig().getWeiboAppKey());
        shareApi.ez();
        return shareApi;
    }

    public static void share(final Activity activity, final SocialScene scene) {
        // Only logs outcomes and stores tokens; share gives its caller no success or failure
        // callback.
        final WeiboAuthListener listener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Logger2.debug("share Weibo succeed");

                Oauth2AccessToken accessToken =
                        Oauth2AccessToken.parseAccessToken(values);
                // A token that fails isSessionValid is dropped without being logged or saved.
                if (accessToken.isSessionValid()) {
                    TokenStore.saveToken(activity, accessToken);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Logger2.error(e, "share Weibo failed");
            }

            @Override
            public void onCancel() {
                Logger2.debug("share Weibo canceled");
            }
        };

        // The network download and JPEG encoding run off the UI thread, and the finished request
        // is then posted back to UI_THREAD, where the activity-bound call below is made.
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {

                final WeiboMultiMessage message = new WeiboMultiMessage();

                {
                    TextObject textObject = new TextObject();
                    textObject.text = scene.getContent();
                    message.textObject = textObject;
                }
                {
                    Bitmap thumb = null;

                    try {
                        // Any failure here falls back to the app icon. That covers a null or
                        // malformed URL, a network error, or content that is not an image. A
                        // null icon leads to null thumbData, because compressToBytes returns null
                        // on failure.
                        thumb = BitmapUtils.decodeStream(
                                URI.create(ServerSetting.rewrite(scene.getThumb())).toURL().openStream());
                    } catch (Exception e) {
                        Logger2.error(e, "get thumbnail failed");
                        thumb = AppUtils.getAppIcon(activity);
                    }

                    // A null or empty scene title falls back to the app label, which is itself an
                    // empty string when the lookup fails.
                    String title = !TextUtils.isEmpty(scene.getTitle()) ?
                            scene.getTitle() : AppUtils.getAppName(activity);

                    WebpageObject webpageObject = new WebpageObject();
                    webpageObject.title = title;
                    webpageObject.description = scene.getDesc();
                    webpageObject.actionUrl = scene.getLink();
                    webpageObject.identify = j.cv();

                    // Encodes the thumbnail through compressToBytes at JPEG quality 100.
                    webpageObject.thumbData = BitmapUtils.compressToBytes(thumb);

                    message.mediaObject = webpageObject;
                }

                final i request = new i();
                // The transaction string is the current time in milliseconds.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.a = message;

                ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
                    @Override
                    public void run() {
                        final AuthInfo authInfo = new AuthInfo(activity,
                                SocialManager.getConfig().getWeiboAppKey(),
                                SocialManager.getConfig().getWeiboRedirectUrl(),
                                SocialManager.getConfig().getWeiboScope());


                        final Oauth2AccessToken accessToken =
                                TokenStore.loadToken(activity);

                        // A missing stored token becomes an empty string rather than null before
                        // it is passed on.
                        String token = "";
                        if (accessToken != null) {
                            token = accessToken.getToken();
                        }

                        // createShareApi runs here on the UI thread and rebuilds shareApi on each
                        // share, which is the instance handleShareIntent later reads.
                        WeiboShare.createShareApi(activity)
                                .a(activity, request, authInfo, token, listener);
                    }
                });

            }
        });


    }

    public static void handleShareIntent(Intent intent, e.a listener) {
        // Acts only once share has set shareApi and only when the listener is also an Activity,
        // because that activity supplies the package name; otherwise the intent is left untouched.
        if (shareApi != null && listener instanceof Activity) {
            // Adds the app package and a millisecond timestamp as extras before the intent is
            // handed to shareApi.
            intent.putExtra("_weibo_appPackage", AppUtils.getPackageName((Activity) listener));
            intent.putExtra("_weibo_transaction", String.valueOf(System.currentTimeMillis()));

            shareApi.a(intent, listener);
        }
    }
}
