/*
 * Runs the bridge script in the owning BridgeWebView after every finished page load, after the
 * base WebViewClient handling, so each newly loaded document gets its own JsBridge object.
 */
package com.prilazo.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Defines the page's JsBridge object each time a page has loaded. Subclasses that override
 * onPageFinished call super.
 */
public class BridgeViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
