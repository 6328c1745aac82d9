/*
 * Static entry point for the SDK's logins, shares and event reporting. init stores the config,
 * sets up the encryptor with the config's app key, and turns on debug logging, including Weibo SDK
 * logging, unless the mode is REL. Each later call checks the thread, returns with an error log if
 * init has not run, then checks the platform's prerequisites. Logins and shares that pass these
 * checks are handed to ProxyActivity under a type key such as "wechat" or "share_qq"; the other
 * calls go to LoginApi or SdkCore. Most failed prerequisites return with no result; a missing
 * WeChat app is the exception and is reported through EventBus.
 */
package com.cyrano.socialsdk;

import android.content.Context;
import android.text.TextUtils;

import com.cyrano.socialsdk.event.EventBus;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.event.ShareResult;
import com.cyrano.socialsdk.login.LoginApi;
import com.cyrano.socialsdk.support.SecureEncryptor;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.AppUtils;
import com.cyrano.socialsdk.util.Logger2;

/**
 * <p>
 * 提供微信登录、微博登录、qq登录、alipay快速登录、分享、上传数据
 */
public class SocialManager {

    /**
     * Set only by init. While it is null, every entry point except getConfig logs an error and
     * returns.
     */
    private static SocialConfig config;

    /**
     * 在调用任何API之前需要先调用该方法进行初始化
     * SDK使用的方法都会限定在特定的线程执行,调用需要在主线程中进行
     *
     * @param context 上下文
     * @param config  参数
     */
    public static void init(Context context, SocialConfig config) {
        // The config is not stored yet, so this thread check still uses whatever debug flag
        // Logger2 held before this call.
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        SocialManager.config = config;
        // 初始化安全管理组件
        SecureEncryptor.init(context, getConfig().getAppKey());
        // Logging is on for every mode except REL. A null mode also counts as non-release, because
        // equals is called on the constant.
        Logger2.setConfig("SocialSDK", !(SocialConfig.Mode.REL.equals(config.getMode())));
        if (Logger2.isDebug()) {
            //微博日志
            com.sina.weibo.sdk.utils.LogUtil.enableLog();
        }
    }

    /**
     * Before init, each call builds a fresh default config, so changes made to the returned object
     * are not kept; after init it returns the stored instance.
     */
    public static SocialConfig getConfig() {
        if (null != config) {
            return config;
        }
        return new SocialConfig.Builder().build();
    }

    /**
     * 微信登录
     *
     * @param context {@link Context}
     */
    public static void loginWechat(Context context) {
        // Every entry point below keeps this order: thread check, then init check, then the checks
        // for its platform.
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // The WeChat app check comes before the credential check, and a missing app is the only
        // login failure sent to listeners: a LoginResult("wechat", -1) through EventBus.
        if (!AppUtils.isInstalled(context, "com.tencent.mm")) {
            EventBus
                    .getInstance()
                    .dispatchLoginResult(new LoginResult("wechat", -1));
            return;
        }
        // Both the WeChat app id and secret must be set. If either is empty, the call returns with
        // no event and no log.
        if (TextUtils.isEmpty(getConfig().getWechatAppId())
                || TextUtils.isEmpty(config.getWechatAppSecret())) {
            return;
        }
        ProxyActivity.startLogin(context, "wechat");
    }

    /**
     * 微博登录
     *
     * @param context {@link Context}
     */
    public static void loginWeibo(Context context) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // Weibo login needs only the app key.
        if (TextUtils.isEmpty(config.getWeiboAppKey())) {
            return;
        }
        ProxyActivity.startLogin(context, "weibo");
    }

    /**
     * qq登录
     *
     * @param context {@link Context}
     */
    public static void loginQq(Context context) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // QQ login needs only the app id.
        if (TextUtils.isEmpty(config.getQqAppId())) {
            return;
        }
        ProxyActivity.startLogin(context, "qq");
    }

    /**
     * alipay快速登录登录
     *
     * @param context {@link Context}
     */
    public static void loginAlipayFast(Context context) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // All four Alipay calls are gated on the platform id, the same value AlipayLoginHelper
        // sends as the p field.
        if (TextUtils.isEmpty(config.getPlatformId())) {
            return;
        }
        ProxyActivity.startLogin(context, "alipay_fast_login");
    }

    public static void loginAlipayWithAuthInfo(Context context, String param) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        if (TextUtils.isEmpty(config.getPlatformId())) {
            return;
        }
        // Unlike the fast login, this goes straight to LoginApi without ProxyActivity, and context
        // is not used.
        LoginApi.sendSmsCode(param);
    }

    public static void bindAlipay(Context context, String phone, String smsCode) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        if (TextUtils.isEmpty(config.getPlatformId())) {
            return;
        }
        // phone and smsCode are passed on without any empty check.
        LoginApi.loginByPhone(phone,smsCode);
    }


    /**
     * The guards match bindAlipay; only the LoginApi call differs.
     */
    public static void unbindAlipay(Context context, String phone, String smsCode) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        if (TextUtils.isEmpty(config.getPlatformId())) {
            return;
        }
        LoginApi.loginByPassword(phone,smsCode);
    }

    public static void reportEvent(String event, String feature) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // An empty event or feature ends the call silently, and nothing is uploaded or reported.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (TextUtils.isEmpty(feature)) {
            return;
        }
        // 上传
        SdkCore.reportEvent(event, feature);
    }

    public static void shareWeibo(Context context, SocialScene scene) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        if (TextUtils.isEmpty(config.getWeiboAppKey())) {
            return;
        }
        ProxyActivity.startShare(context, "share_weibo", scene);
    }

    public static void shareWechat(Context context, SocialScene scene) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // Mirrors loginWechat. A missing app sends a ShareResult keyed by the share type with code
        // -1, and missing credentials end the call with no result.
        if (!AppUtils.isInstalled(context, "com.tencent.mm")) {
            EventBus
                    .getInstance()
                    .dispatchShareResult(new ShareResult("share_wechat", -1));
            return;
        }
        if (TextUtils.isEmpty(getConfig().getWechatAppId())
                || TextUtils.isEmpty(config.getWechatAppSecret())) {
            return;
        }
        ProxyActivity.startShare(context, "share_wechat", scene);
    }

    public static void shareWechatTimeline(Context context, SocialScene scene) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        if (!AppUtils.isInstalled(context, "com.tencent.mm")) {
            EventBus
                    .getInstance()
                    .dispatchShareResult(new ShareResult("share_wechat_timeline", -1));
            return;
        }
        if (TextUtils.isEmpty(getConfig().getWechatAppId())
                || TextUtils.isEmpty(config.getWechatAppSecret())) {
            return;
        }
        // The timeline key is used both in the failure result and in the ProxyActivity call, so
        // listeners can tell it from a chat share.
        ProxyActivity.startShare(context, "share_wechat_timeline", scene);
    }

    public static void shareQq(Context context, SocialScene scene) {
        ThreadDispatcher.checkThread(ThreadDispatcher.UI_THREAD);
        if (null == config) {
            Logger2.error("pls init config");
            return;
        }
        // QQ share needs only the app id, as loginQq does.
        if (TextUtils.isEmpty(config.getQqAppId())) {
            return;
        }
        ProxyActivity.startShare(context, "share_qq", scene);
    }
}
