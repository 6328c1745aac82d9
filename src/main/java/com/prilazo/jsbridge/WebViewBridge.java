/*
 * Base for bridge handlers: attach stores the web view, and callJs sends data through it.
 */
package com.prilazo.jsbridge;

public abstract class WebViewBridge {
    private BridgeWebView webView;

    void attach(BridgeWebView bridgeWebView) {
        this.webView = bridgeWebView;
    }

    /**
     * attach must have run first, or webView is still null.
     */
    protected void callJs(String callbackId, String data) {
        this.webView.sendToJs(callbackId, data);
    }
}
