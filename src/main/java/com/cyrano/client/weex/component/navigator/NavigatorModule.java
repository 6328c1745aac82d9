/*
 * Exposes two page-callable methods, both run on the UI thread, that look up the host through
 * getListener on each call and forward to it. Without a host, or with an empty url, the call does
 * nothing beyond logging.
 */
package com.cyrano.client.weex.component.navigator;

import android.net.Uri;
import android.text.TextUtils;

import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Navigator module: pages ask the host to open a URI or to close the current page. The host is the
 * instance's context when it implements NavigationListener (MainActivity does); otherwise the call
 * is only logged.
 */
public class NavigatorModule extends WXModule {

    @JSMethod(uiThread = true)
    public void startPage(String url) {
        Logger2.debug("startPage was called:%s", url);
        NavigationListener listener = getListener();
        // A null or empty url is skipped, so Uri.parse only ever sees a real string.
        if (listener != null && !TextUtils.isEmpty(url)) {
            listener.onNavigate(Uri.parse(url));
        }
    }

    @JSMethod(uiThread = true)
    public void finishPage() {
        Logger2.debug("finishPage was called");
        NavigationListener listener = getListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Looks the host up on every call rather than caching it, so the instance's current context
     * decides where the call goes.
     */
    private NavigationListener getListener() {
        if (mWXSDKInstance.getContext() instanceof NavigationListener) {
            return (NavigationListener) mWXSDKInstance.getContext();
        }
        Logger2.error("navigator: %s is no NavigationListener", mWXSDKInstance.getContext());
        return null;
    }
}
