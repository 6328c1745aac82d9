/*
 * Routes the result of an answer-edit page request back to the page, held weakly so a collected
 * page is only logged. A non-zero status and a transport failure both go to handleSubmitError; a
 * success calls onAnswerSubmitted only for action code 2.
 */
package com.cyrano.zaozao.response;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.api.ResponseParser;
import com.cyrano.zaozao.page.AnswerEditPage;

import java.lang.ref.WeakReference;

public class PageActionCallback implements ResponseListener {

    private WeakReference<AnswerEditPage> pageRef;
    private int action;

    public PageActionCallback(int action, AnswerEditPage page) {
        this.action = action;
        pageRef = new WeakReference<>(page);
    }

    @Override
    public void onSuccess(ApiResponse resp) {
        Logger2.debug("onSucceed was called:%s", resp);
        if (pageRef.get() == null) {
            Logger2.error("page == null");
        } else if (resp.status != 0) {
            pageRef.get().handleSubmitError(resp);
        } else {
            // Other action codes finish silently on success.
            if (action == 2) {
                pageRef.get().onAnswerSubmitted();
            }
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger2.debug("onFail:" + code + ", " + msg);
        if (pageRef.get() != null) {
            // The failure code is wrapped in an error response with a fixed network-error message,
            // so the page handles it like a server error.
            pageRef.get().handleSubmitError(ResponseParser.createError(code, "网络异常，提交失败"));
        }
    }
}
