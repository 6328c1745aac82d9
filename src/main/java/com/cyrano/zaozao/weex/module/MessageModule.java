/*
 * Forwards a page's message as an Event with the given code and data onto the app's EventBus,
 * where native listeners for that code receive it.
 */
package com.cyrano.zaozao.weex.module;

import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Weex module "message": a page posts a message (an Event with a code and optional data) on the
 * app's EventBus, to the native pages listening for that code.
 */
public class MessageModule extends WXModule {
    public static final String NAME = "message";

    @JSMethod(uiThread = true)
    public void post(int code, Object data) {
        Logger2.debug("post was called:%d, %s", code, data);
        EventBus.getInstance().postEvent(new Event(code, data));
    }
}
