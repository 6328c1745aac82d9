/*
 * Weex pages call these methods on the UI thread; each sends its argument as the payload of an app
 * EventBus event, so the ask page gets the pick without holding a reference to the page that made
 * it.
 */
package com.cyrano.zaozao.weex.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Weex module "ask": the tag search and user search pages hand what was picked to the ask page
 * (AskPage listens for Event 4 and Event 5).
 */
public class AskModule extends WXModule {
    public static final String NAME = "ask";

    /**
     * Event 4 with the tag text.
     */
    @JSMethod(uiThread = true)
    public void pickTag(String tag) {
        Logger2.debug("pickTag was called:%s", tag);
        // An empty or null tag is dropped without an event.
        if (!TextUtils.isEmpty(tag)) {
            EventBus.getInstance().postEvent(new Event(4, tag));
        }
    }

    /**
     * Event 5 with the invitee {id, name, avatar, desc, score}.
     */
    @JSMethod(uiThread = true)
    public void pickInvitee(JSONObject invitee) {
        Logger2.debug("pickInvitee was called:%s", invitee);
        if (invitee != null) {
            // The fastjson object is posted exactly as it came from JS; its fields are not checked
            // here.
            EventBus.getInstance().postEvent(new Event(5, invitee));
        }
    }
}
