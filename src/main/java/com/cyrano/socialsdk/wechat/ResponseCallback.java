/*
 * Callback that reports an outcome as a numeric code and a message string.
 */
package com.cyrano.socialsdk.wechat;

public interface ResponseCallback {

    void onResult(int code, String message);
}
