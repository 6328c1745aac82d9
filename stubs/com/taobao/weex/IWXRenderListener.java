/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
