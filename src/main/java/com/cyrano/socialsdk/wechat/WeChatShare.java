/*
 * Shares a web link either to a WeChat chat or to Timeline. Each share method stores a result
 * handler in the shared callback field. It then downloads the thumbnail on a worker thread,
 * falling back to the app icon, and builds a webpage message. Finally it switches to the UI thread
 * to send the message through a newly created IWXAPI. WXCallbackActivity later delivers the result
 * to onShareResponse, which forwards it to the latest handler, so starting another share before
 * the answer replaces the earlier handler.
 */
package com.cyrano.socialsdk.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.socialsdk.ProxyActivity;
import com.cyrano.socialsdk.SocialScene;
import com.cyrano.socialsdk.event.ShareResult;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.AppUtils;
import com.cyrano.socialsdk.util.BitmapUtils;
import com.cyrano.socialsdk.util.Logger2;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.net.URI;

/**
 * 提供聊天以及朋友圈内分享的方法
 */
public class WeChatShare {

    /**
     * Handler of the most recent share call. While it is null, before any share, responses are
     * dropped.
     */
    private static ResponseCallback callback;

    /**
     * 微信异步响应时调用
     *
     * @param resp 微信返回的分享结果
     */
    public static void onShareResponse(SendMessageToWX.Resp resp) {
        if (callback != null) {
            callback.onResult(resp.errCode, resp.errStr);
        }
    }

    /**
     * 使用微信进行分享
     *
     * @param context       应用程序上下文
     * @param shareCallback 分享结果回调
     */
    public static void shareToWeChat(final Context context, final SocialScene scene, final ProxyActivity.ShareCallback shareCallback) {
        // The handler is stored before the worker starts, so it is in place before the request is
        // sent.
        callback = new ResponseCallback() {
            @Override
            public void onResult(int errCode, String errStr) {
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    Logger2.debug("share WeChat succeed, code:%d", errCode);

                    if (shareCallback != null) {
                        // Results map to ERR_OK for success, 1 for a cancel, or WeChat's own
                        // errCode with errStr wrapped in an Exception.
                        shareCallback.onShareResult(new ShareResult("share_wechat", BaseResp.ErrCode.ERR_OK));
                    }
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    Logger2.debug("share WeChat canceled");

                    if (shareCallback != null) {
                        shareCallback.onShareResult(new ShareResult("share_wechat", 1));
                    }
                } else {
                    Logger2.error("share WeChat failed:%s", errStr);

                    if (shareCallback != null) {
                        shareCallback.onShareResult(new ShareResult("share_wechat", errCode, new Exception(errStr)));
                    }
                }
            }
        };

        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                Bitmap thumb;
                try {
                    // Any exception from rewriting the URL, opening the stream or decoding the
                    // image falls back to the app icon.
                    thumb = BitmapUtils.decodeStream(URI.create(ServerSetting.rewrite(scene.getThumb())).toURL().openStream());
                } catch (Exception e) {
                    Logger2.error(e, "get thumbnail failed");
                    thumb = AppUtils.getAppIcon(context);
                }

                // A null or empty title falls back to the app name.
                String title = TextUtils.isEmpty(scene.getTitle()) ? AppUtils.getAppName(context) : scene.getTitle();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = scene.getLink();

                final WXMediaMessage message = new WXMediaMessage(webpage);
                message.title = title;
                message.description = scene.getDesc();
                // The thumbnail is compressed to a target of 32 * 1024 = 32768 bytes.
                message.thumbData = BitmapUtils.compressToSize(thumb, 32 * 1024);

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                // WXSceneSession targets a chat. shareToTimeline differs only in using
                // WXSceneTimeline and its own result tag.
                req.scene = SendMessageToWX.Req.WXSceneSession;

                // sendReq runs on the UI thread. createApi there also replaces the shared api that
                // WXCallbackActivity later uses to dispatch the response.
                ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
                    @Override
                    public void run() {
                        WeChatApi.createApi(context).sendReq(req);
                    }
                });
            }
        });
    }

    /**
     * 使用微信朋友圈进行分享
     *
     * @param context       应用程序上下文
     * @param shareCallback 分享结果回调
     */
    public static void shareToTimeline(final Context context, final SocialScene scene, final ProxyActivity.ShareCallback shareCallback) {
        // Same flow as shareToWeChat, except that results are tagged share_wechat_timeline.
        callback = new ResponseCallback() {
            @Override
            public void onResult(int errCode, String errStr) {
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    Logger2.debug("share WeChatTimeline succeed, code:%d", errCode);

                    if (shareCallback != null) {
                        shareCallback.onShareResult(new ShareResult("share_wechat_timeline", BaseResp.ErrCode.ERR_OK));
                    }
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    Logger2.debug("share WeChatTimeline canceled");

                    if (shareCallback != null) {
                        shareCallback.onShareResult(new ShareResult("share_wechat_timeline", 1));
                    }
                } else {
                    Logger2.error("share WeChatTimeline failed:%s", errStr);

                    if (shareCallback != null) {
                        shareCallback.onShareResult(new ShareResult("share_wechat_timeline", errCode, new Exception(errStr)));
                    }
                }
            }
        };

        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                Bitmap thumb;
                try {
                    thumb = BitmapUtils.decodeStream(URI.create(ServerSetting.rewrite(scene.getThumb())).toURL().openStream());
                } catch (Exception e) {
                    Logger2.error(e, "get thumbnail failed");
                    thumb = AppUtils.getAppIcon(context);
                }

                String title = TextUtils.isEmpty(scene.getTitle()) ? AppUtils.getAppName(context) : scene.getTitle();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = scene.getLink();

                final WXMediaMessage message = new WXMediaMessage(webpage);
                message.title = title;
                message.description = scene.getDesc();
                message.thumbData = BitmapUtils.compressToSize(thumb, 32 * 1024);

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                // WXSceneTimeline is the only request field that differs from the chat share.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
                    @Override
                    public void run() {
                        WeChatApi.createApi(context).sendReq(req);
                    }
                });
            }
        });
    }
}
