/*
 * Exposes show and hide calls to Weex scripts that open or close the soft keyboard for whichever
 * view currently has focus in the hosting activity. Both calls run on the UI thread.
 */
package com.cyrano.client.weex.component.inputmethod;

import android.app.Activity;

import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.client.util.Logger2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class InputMethodModule extends WXModule {
    public static final String NAME = "inputmethod";

    @JSMethod(uiThread = true)
    public void show() {
        Logger2.debug("InputMethodModule.show()");

        // When the instance context is not an Activity there is no focused view to target, so the
        // call does nothing and reports nothing back.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            KeyboardUtils.showKeyboard(activity, activity.getCurrentFocus());
        }
    }

    @JSMethod(uiThread = true)
    public void hide() {
        Logger2.debug("InputMethodModule.hide()");

        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
        }
    }
}
