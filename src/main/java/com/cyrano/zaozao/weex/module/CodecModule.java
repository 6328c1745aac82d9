/*
 * Lets Weex JavaScript call encode and decode on the shared Codec instance under the module name
 * "codec", and returns each result through the callback on the UI thread.
 */
package com.cyrano.zaozao.weex.module;

import android.text.TextUtils;

import com.cyrano.client.foundation.codec.Codec;
import com.cyrano.client.util.Logger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * Weex 编解码相关JSBrige
 */
public class CodecModule extends WXModule {

    public static final String NAME = "codec";

    @JSMethod(uiThread = true)
    public void encode(String param, JSCallback callback) {
        Logger.d("encode was called:%s", param);
        // A null or empty param, or a missing callback, returns without calling Codec, so the
        // script gets no reply at all.
        if (!TextUtils.isEmpty(param) && null != callback) {
            callback.invoke(Codec.getInstance().encode(param));
        }
    }

    @JSMethod(uiThread = true)
    public void decode(String param, JSCallback callback) {
        Logger.d("decode was called:%s", param);
        if (!TextUtils.isEmpty(param) && null != callback) {
            callback.invoke(Codec.getInstance().decode(param));
        }
    }
}
