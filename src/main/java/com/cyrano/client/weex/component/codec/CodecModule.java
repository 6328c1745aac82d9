/*
 * Lets Weex JS run strings through the shared SecurityHelper's encrypt and decrypt. The output
 * goes straight to the callback, not wrapped in a map. Empty or null text, or a missing callback,
 * returns at once with no reply.
 */
package com.cyrano.client.weex.component.codec;

import android.text.TextUtils;

import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * Codec module
 */
public class CodecModule extends WXModule {
    public static final String NAME = "codec";
    @JSMethod(uiThread = true)
    public void encode(String text, JSCallback callback) {
        Logger2.debug("encode was called:%s", text);
        if (TextUtils.isEmpty(text) || callback == null)return;
        callback.invoke(SecurityHelper.getInstance().encrypt(text));
    }

    @JSMethod(uiThread = true)
    public void decode(String text, JSCallback callback) {
        Logger2.debug("decode was called:%s", text);
        if (TextUtils.isEmpty(text) || callback == null)return;
        callback.invoke(SecurityHelper.getInstance().decrypt(text));
    }
}
