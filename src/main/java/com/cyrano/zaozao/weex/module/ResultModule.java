/*
 * Lets Weex JavaScript show or dismiss a ResultDialog under the module name "result" and picks the
 * dialog's form from an integer state. Each handled state builds its dialog through
 * ResultDialog.with on the instance's context, passes duration through unchanged and returns; any
 * state other than -1, 0, 1 or 2 is ignored.
 */
package com.cyrano.zaozao.weex.module;

import com.cyrano.zaozao.R;
import com.cyrano.zaozao.widget.ResultDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Weex 提示相关JSBrige
 */
public class ResultModule extends WXModule {

    public static final String NAME = "result";

    private final int STATE_DISMISS = -1;

    private final int STATE_LOADING = 0;

    private final int STATE_SUCCEED = 1;

    private final int STATE_FAILED = 2;

    @JSMethod(uiThread = true)
    public void setState(int state, String result, String desc, long duration) {
        // State 0 shows a loading dialog that cannot be cancelled, and result and desc are not
        // used.
        if (STATE_LOADING == state) {
            ResultDialog.with(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setDuration(duration)
                    .asLoading()
                    .show();
            return;
        }

        if (STATE_SUCCEED == state) {
            ResultDialog.with(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setDuration(duration)
                    .setIcon(R.drawable.succeed_icon)
                    .setTitle(result)
                    .setMessage(desc)
                    .asResult()
                    .show();
            return;
        }

        // Unlike the success branch, this one never calls setCancelable, so it keeps
        // ResultDialog's default; result and desc still become the title and message.
        if (STATE_FAILED == state) {
            ResultDialog.with(mWXSDKInstance.getContext())
                    .setDuration(duration)
                    .setIcon(R.drawable.failed_icon)
                    .setTitle(result)
                    .setMessage(desc)
                    .asResult()
                    .show();
            return;
        }

        if (STATE_DISMISS == state) {
            ResultDialog.with(mWXSDKInstance.getContext()).dismiss();
            return;
        }
    }
}
