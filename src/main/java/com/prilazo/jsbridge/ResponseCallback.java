/*
 * Callback that receives one string result.
 */
package com.prilazo.jsbridge;

public interface ResponseCallback {
    void onResult(String result);
}
