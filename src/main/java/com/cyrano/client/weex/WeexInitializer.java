/*
 * Starts the Weex engine once per process and registers the app's native modules and rich-text
 * component with it. init records the application context on every call. It does bundle setup,
 * engine start and registration only while the engine reports it is not initialized, so repeat
 * calls do nothing else. Registration failures are logged per name and do not stop the remaining
 * registrations.
 */
package com.cyrano.client.weex;

import android.app.Application;
import android.content.Context;

import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.adapter.WeexHttpAdapter;
import com.cyrano.client.weex.adapter.WeexImageAdapter;
import com.cyrano.client.weex.bundle.BundleConfig;
import com.cyrano.client.weex.component.abtest.ABTestModule;
import com.cyrano.client.weex.component.audio.AudioModule;
import com.cyrano.client.weex.component.codec.CodecModule;
import com.cyrano.client.weex.component.dialog.DialogModule;
import com.cyrano.client.weex.component.inputmethod.InputMethodModule;
import com.cyrano.client.weex.component.media.MediaModule;
import com.cyrano.client.weex.component.navigator.NavigatorModule;
import com.cyrano.client.weex.component.network.NetWorkModule;
import com.cyrano.client.weex.component.oss.OSSModule;
import com.cyrano.client.weex.component.richtext.WXRichText;
import com.cyrano.client.weex.component.stat.TrackModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

public class WeexInitializer {

    /**
     * Overwritten on every init call, including repeat calls after the engine has started.
     */
    public static Context sContext;

    public static void init(Application app) {
        sContext = app;
        if (!WXSDKEngine.isInitialized()) {
            BundleConfig.init(app);
            // The engine gets this app's image and HTTP adapters, so Weex image loads and network
            // requests go through ImageHolder and HttpEngineProvider.
            WXSDKEngine.initialize(app, new InitConfig.Builder()
                    .setImgAdapter(new WeexImageAdapter())
                    .setHttpAdapter(new WeexHttpAdapter())
                    .build()
            );
            Logger2.debug("Weex initial succeed:%b", WXSDKEngine.isInitialized());
            // 注册自定义组件
            registerModule("navigator", NavigatorModule.class);
            registerModule("inputmethod", InputMethodModule.class);
            registerModule("modal", DialogModule.class);
            registerModule("tracker", TrackModule.class);
            registerModule("abtest", ABTestModule.class);
            registerModule("oss", OSSModule.class);
            registerModule("audio", AudioModule.class);
            registerModule("media", MediaModule.class);
            registerModule("network", NetWorkModule.class);
            registerModule("codec", CodecModule.class);

            // Pages use this as the richtext tag.
            registerComponent("richtext", WXRichText.class);
        }
    }


    /**
     * A WXException is logged and swallowed, so one bad registration does not abort init and the
     * caller gets no failure signal.
     */
    public static void registerModule(String name, Class<? extends WXModule> clazz) {
        try {
            WXSDKEngine.registerModule(name, clazz);
        } catch (WXException e) {
            Logger2.errorWithException(e, "register module failed");
        }
    }

    public static void registerComponent(String name, Class<? extends WXComponent> clazz) {
        try {
            WXSDKEngine.registerComponent(name, clazz);
        } catch (WXException e) {
            Logger2.errorWithException(e, "register component failed");
        }
    }

}
