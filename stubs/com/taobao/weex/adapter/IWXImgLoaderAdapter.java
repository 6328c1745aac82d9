/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
