/*
 * Receives RequestExecutor results on the UI thread.
 */
package com.cyrano.zaozao.api;

public interface ResponseListener {

    void onSuccess(ApiResponse response);

    void onFailure(int ret, String errorMsg);

}
