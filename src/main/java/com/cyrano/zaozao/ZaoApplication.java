/*
 * Initializes the app when its process starts, in a fixed order: logging and security first, then
 * preferences, then the shared AppConfig that the analytics, upgrade, image, push and A/B test
 * modules all receive. HTTP, Weex, bundles, channel and social login follow. The video, upload and
 * chat server settings come last, ending with the start of the WebSocket connection. Every value
 * comes from string resources except the mode, which also decides logging and the AppConfig mode
 * number.
 */
package com.cyrano.zaozao;

import android.app.Application;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.b.upgrade.UpgradeProvider;
import com.cyrano.client.common.Mode;
import com.cyrano.client.config.AppConfig;
import com.cyrano.client.config.abtest.AbTestHolder;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.config.push.PushHolder;
import com.cyrano.client.f.oss.OssUploader;
import com.cyrano.client.f.video.VideoUploader;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.video.VideoParser;
import com.cyrano.client.weex.WeexInitializer;
import com.cyrano.client.wslc.LCConfig;
import com.cyrano.client.wslc.WebSocketManager;
import com.cyrano.socialsdk.SocialConfig;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.zaozao.api.ApiHttpClient;
import com.cyrano.zaozao.api.CommonParams;
import com.cyrano.zaozao.bundle.BundleConfig;
import com.cyrano.zaozao.component.ChannelHelper;

/**
 * 应用入口: starts the framework's modules in the order they need each other. The settings are in
 * res/values/config.xml; the channel is R.string.ttid and the mode com.cyrano.zaozao.d.AppConfig.mode.
 */
public class ZaoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Mode mode = com.cyrano.zaozao.d.AppConfig.mode;
        // Debug logging is on for every mode except REL.
        Logger2.setConfig("ZaoZao", mode != Mode.REL);
        // SecurityHelper is initialized before getAppKey is read, and that key feeds AppConfig,
        // ChannelHelper, SocialManager and VideoParser.
        SecurityHelper.getInstance().init(this, 0);
        PreferenceStore.getInstance().open(this, getPackageName());
        String appKey = SecurityHelper.getInstance().getAppKey();
        String channel = getString(R.string.ttid);
        // The mode maps to the framework's number: REL gives 0, PUB gives 1 and any other mode
        // gives 2.
        AppConfig config = new AppConfig.Builder()
                .setAppId(getString(R.string.config_app_id))
                .setAppKey(appKey)
                .setChannel(channel)
                .setMode(mode == Mode.REL ? 0 : mode == Mode.PUB ? 1 : 2)
                .setUmengAppKey(getString(R.string.config_umeng_app_key))
                .setUmengSecret(getString(R.string.config_umeng_secret))
                .build();
        // Each of these modules gets the same AppConfig, so they share app id, key, channel and
        // mode.
        AnalyticsProvider.getInstance().getAnalytics().initialize(this, config);
        UpgradeProvider.getInstance().getManager().initialize(this, config);
        ImageHolder.getInstance().getImpl().initialize(this, config);
        PushHolder.getInstance().getImpl().initialize(this, config);
        AbTestHolder.getInstance().getImpl().initialize(this, config);
        CommonParams.init(this);
        HttpEngineProvider.getInstance().getEngine().setHook(new ApiHttpClient());
        WeexInitializer.init(this);
        BundleConfig.registerBundles();
        ChannelHelper.init(this, appKey, channel);
        SocialManager.init(this, new SocialConfig.Builder()
                .setMode(com.cyrano.zaozao.d.AppConfig.socialConfigMode)
                .setAppKey(appKey)
                .setWechatAppId(getString(R.string.config_wechat_app_id))
                .setWechatAppSecret(getString(R.string.config_wechat_app_secret))
                .setQqAppId(getString(R.string.config_qq_app_id))
                .setWeiboAppKey(getString(R.string.config_weibo_app_key))
                .setPlatformId(getString(R.string.config_platform_id))
                .build());
        OssUploader.init(this, mode, getString(R.string.config_oss_prefix));
        // VideoUploader gets its own id and secret and a null referer, while VideoParser below
        // reuses the app id and appKey as its id and secret.
        VideoUploader.configure(getString(R.string.config_video_id), getString(R.string.config_video_secret), null, mode);
        VideoParser.configure(getString(R.string.config_app_id), appKey, getString(R.string.config_stat_referer), mode);
        // Starts the chat connection last; as LCConfig orders its arguments, 10 is the connect
        // timeout and 30 the heartbeat in seconds, with retry on.
        WebSocketManager.getInstance().start(this, new LCConfig(getString(R.string.config_chat_server), 10, 30, true));
    }
}
