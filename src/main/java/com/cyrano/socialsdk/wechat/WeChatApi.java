/*
 * Holds the single IWXAPI instance shared by login, sharing and WXCallbackActivity. handleIntent
 * dispatches nothing until createApi has run at least once. Each createApi call replaces the
 * stored instance and registers the app id from SocialManager's config again.
 */
package com.cyrano.socialsdk.wechat;

import android.content.Context;
import android.content.Intent;

import com.cyrano.socialsdk.SocialManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 提供对微信 API 的访问
 */
public class WeChatApi {

    private static IWXAPI api;

    static IWXAPI createApi(Context context) {
        // 创建API，注册APP
        String appId = SocialManager.getConfig().getWechatAppId();
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    static boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        if (api != null) {
            return api.handleIntent(intent, eventHandler);
        }
        return false;
    }
}
