/*
 * Passes the result of a submit back to an AskPage held through a weak reference. A non-zero
 * status or a transport failure calls onSubmitFailed. Status 0 calls onSubmitSuccess only when
 * action is 2; any other action with status 0 does nothing. If the page has been collected, both
 * callbacks log and return.
 */
package com.cyrano.zaozao.response;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.api.ResponseParser;
import com.cyrano.zaozao.page.AskPage;

import java.lang.ref.WeakReference;

public class ActionResponseHandler implements ResponseListener {
    private int action;
    private WeakReference<AskPage> pageRef;

    public ActionResponseHandler(int action, AskPage page) {
        this.action = action;
        this.pageRef = new WeakReference<AskPage>(page);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Logger2.debug("onSucceed was called:%s", response);
        if (null == pageRef.get()) {
            Logger2.error("page == null");
            return;
        }
        if (response.status != 0) {
            pageRef.get().onSubmitFailed(response);
        } else if (action == 2) {
            pageRef.get().onSubmitSuccess();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        Logger2.debug("onFail:" + errorCode + ", " + errorMsg);
        if (null == pageRef.get()) {
            Logger2.error("page == null");
            return;
        }
        // The transport error is wrapped by createError with the original code and a fixed
        // message, so the page handles both kinds of failure through onSubmitFailed.
        pageRef.get().onSubmitFailed(ResponseParser.createError(errorCode, "网络异常，提交失败"));
    }
}
