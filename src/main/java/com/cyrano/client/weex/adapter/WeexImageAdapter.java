/*
 * Hands every Weex image request to ImageHolder's loader, passing only the URL and view; quality
 * and strategy are ignored.
 */
package com.cyrano.client.weex.adapter;

import android.widget.ImageView;

import com.cyrano.client.config.image.ImageHolder;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class WeexImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        ImageHolder.getInstance().getImpl().loadImage(url, view, null);
    }

}
