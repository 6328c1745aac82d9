/*
 * Exposes app download, cancel and install to Weex JavaScript under the module name "installer",
 * handing each call to AppInstaller with the instance's context on the UI thread. download replies
 * through the callback with a map that holds the new id under the "download" key, and cancel reads
 * the id back from the same key, so the script can pass that map straight to cancel.
 */
package com.cyrano.client.weex.component.app;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.app.AppInstaller;
import com.cyrano.client.util.Logger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex 安装相关JSBrige
 */
public class InstallModule extends WXModule {

    public static final String NAME = "installer";

    private final String TITLE = "title";

    private final String DESC = "desc";

    private final String URL = "url";

    private final String DOWNLOADID = "download";

    @JSMethod(uiThread = true)
    public void download(JSONObject param, JSCallback callback) {
        Logger.d("install was called:%s", param);
        if (null != param) {

            String title = param.getString(TITLE);

            String desc = param.getString(DESC);

            String url = param.getString(URL);

            long downloadId = AppInstaller.download(mWXSDKInstance.getContext(), title, desc, url);

            if (null != callback) {

                Map<String, Long> res = new HashMap<>();

                res.put(DOWNLOADID, downloadId);

                callback.invoke(res);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void cancel(JSONObject param) {
        Logger.d("cancel was called:%s", param);
        if (null != param) {
            // fastjson's getLongValue gives 0 when the key is absent, so a param without
            // "download" still reaches cancelDownload, with id 0.
            AppInstaller.cancelDownload(mWXSDKInstance.getContext(), param.getLongValue(DOWNLOADID));
        }
    }

    @JSMethod(uiThread = true)
    public void install(String path) {
        Logger.d("install was called:%s", path);
        if (!TextUtils.isEmpty(path)) {
            AppInstaller.install(mWXSDKInstance.getContext(), path);
        }
    }
}
