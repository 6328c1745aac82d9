/*
 * Forwards an API result to a PageCallback held through a weak reference, along with the
 * requestCode and extra given at construction. This lets one callback tell apart several requests
 * it started. Status 0 goes to onSuccess and a non-zero status to onFailure with the server's
 * response. A transport failure goes to onFailure with an ApiResponse built by createError from
 * the error code and a fixed message. If the callback has been collected, the result is dropped.
 */
package com.cyrano.zaozao.response;

import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.api.ResponseParser;

import java.lang.ref.WeakReference;

public class PageResponseHandler implements ResponseListener {
    private int requestCode;
    /**
     * Passed back unchanged to both callback methods and never read here.
     */
    private Object extra;
    private WeakReference<PageCallback> pageRef;

    public PageResponseHandler(int requestCode, Object extra, PageCallback callback) {
        this.requestCode = requestCode;
        this.extra = extra;
        this.pageRef = new WeakReference<PageCallback>(callback);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Logger2.debug("onSucceed was called:%s", response);
        if (pageRef.get() != null) {
            if (response.status == 0) {
                pageRef.get().onSuccess(requestCode, response, extra);
            } else {
                pageRef.get().onFailure(requestCode, response, extra);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        Logger2.error("onFail was called, errorCode[%d], errorMsg[%s]", errorCode, errorMsg);
        if (pageRef.get() != null) {
            pageRef.get().onFailure(requestCode, ResponseParser.createError(errorCode, "网络异常"), extra);
        }
    }

    public interface PageCallback {
        /**
         * 接口调用成功回调
         *
         * @param requestCode
         * @param response
         */
        void onSuccess(int requestCode, ApiResponse response, Object extra);

        /**
         * 接口调用失败回调
         *
         * @param requestCode
         * @param response
         */
        void onFailure(int requestCode, ApiResponse response, Object extra);
    }
}
