/*
 * Exposes one JS method that forwards to ActivityHelper with the calling Weex instance's Context;
 * the counting and the conditions for the dialog are all kept in ActivityHelper.
 */
package com.cyrano.zaozao.weex.module;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.component.ActivityHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Weex module "business": the app's activity (operations) jobs that pages take part in.
 */
public class BusinessModule extends WXModule {
    public static final String NAME = "business";

    /**
     * Counts a visit toward the activity survey (its dialog shows on the tenth, while the activity
     * switch is on and a user is signed in).
     */
    @JSMethod(uiThread = true)
    public void countDiversion() {
        Logger2.debug("countDiversion was called");
        // uiThread = true makes Weex run this on the main thread, and the Context passed on is
        // that of the page that made the call.
        ActivityHelper.countDiversion(mWXSDKInstance.getContext());
    }
}
