/*
 * Renders one Weex bundle inside the host page framework. onCreate reads the bundle name and URL
 * from the page arguments and creates a WXSDKInstance, and the page lifecycle calls are passed on
 * to that instance. The page is its own BundleLoadListener: when loaded content arrives, it
 * renders it with the page's URL in the options. Pausing also stops the audio player and recorder.
 */
package com.cyrano.client.weex.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.bundle.BundleLoadListener;
import com.cyrano.client.weex.bundle.JsBundleInfo;
import com.cyrano.client.weex.component.audio.AudioPlayer;
import com.cyrano.client.weex.component.audio.AudioRecorder;
import com.cyrano.client.weex.component.media.MediaModule;
import com.prilazo.fastpager.BaseWebPage;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

public class WeexPage extends BaseWebPage implements BundleLoadListener, IWXRenderListener {

    protected String bundleName;
    protected String bundleUrl;

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        // The argument keys contain spaces and must match the keys the caller puts into the
        // Bundle.
        bundleName = data.getString("bundle name");
        bundleUrl = data.getString("bundle url");
        // Missing arguments throw only when Logger2 reports debug; otherwise the fields may stay
        // null, and render then receives a null bundleUrl.
        if (Logger2.isDebug()) {
            if (TextUtils.isEmpty(bundleName)) {
                throw new NullPointerException("BUNDLE_NAME == null");
            }
            if (TextUtils.isEmpty(bundleUrl)) {
                throw new NullPointerException("BUNDLE_URL == null");
            }
        }

        // The instance is created here, so every other lifecycle method and onBundleLoaded need
        // onCreate to have run first.
        weexInstance = new WXSDKInstance(getContext());
        weexInstance.registerRenderListener(this);
        weexInstance.onActivityCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        weexInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        weexInstance.onActivityPause();
        // stop audio's record and play
        AudioPlayer.getInstance().stopPlay();
        AudioRecorder.getInstance().stopRecord();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        weexInstance.onActivityDestroy();
    }

    @Override
    public void onPageResult(int requestCode, Intent data) {
        super.onPageResult(requestCode, data);
        // Results from the media pickers go to the static MediaModule callback when one is set.
        if (MediaModule.sCallback != null) {
            MediaModule.sCallback.onResult(requestCode, data);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        Logger2.d("onViewCreated was called");

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Logger2.d("onRenderSuccess was called");
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        Logger2.d("onRefreshSuccess was called");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Logger2.e("onException was called, error:%s, msg:%s", errCode, msg);
    }

    protected void fireEvent(String eventName, Map<String, Object> params) {
        weexInstance.fireGlobalEventCallback(eventName, params);
    }

    @Override
    public void onBundleLoaded(JsBundleInfo bundle) {
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", bundleUrl);
        // The bundle name serves as the page name, and the page's own bundleUrl, not the bundle's
        // download URL, goes into the options; the render uses APPEND_ASYNC.
        weexInstance.render(bundle.getBundleName(), bundle.getBundleContent(), options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onBundleLoadFail(String msg) {
        // The failure is only logged, and the page is left with no rendered content.
        Logger2.e("onLoadFail was called, errorMSG:%s", msg);
    }

    private WXSDKInstance weexInstance;
}
