/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

public interface IWXHttpAdapter {
    void sendRequest(WXRequest request, OnHttpListener listener);

    interface OnHttpListener {
        void onHttpFinish(WXResponse response);
    }
}
