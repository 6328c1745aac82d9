package com.cyrano.zaozao.page;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.widget.TitleView;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.fastpager.transformer.BasePageTransformer;
import com.prilazo.jsbridge.BridgeViewClient;
import com.prilazo.jsbridge.BridgeWebView;
import com.prilazo.jsbridge.WebViewBridge;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebPage extends BaseWebPage implements TitleView.TitleClickListener {
    private String mUrl;

    private TitleView titleView;
    private ProgressBar mProgressBar;
    private BridgeWebView webView;

    @Override
    public BasePageTransformer getPageTransformer() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);

        titleView = findViewById(R.id.title_view);
        mProgressBar = findViewById(R.id.progres_bar);

        webView = findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setWebViewClient(new WebViewClientImpl(webView));

        // The bundle must carry a "url" string; without it mUrl is null and the next line throws.
        mUrl = savedInstanceState.getString("url");
        String lowerUrl = mUrl.toLowerCase();
        Logger2.debug("open web:%s", mUrl);
        if (!(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))) {
            mUrl = "http://" + mUrl;
        }
        webView.loadUrl(ServerSetting.rewrite(mUrl));
        webView.setHandler(new JsBridgeHandler());
        titleView.setOnTitleClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        Map<String, String> pro = new HashMap<>();
        pro.put("H5_url", mUrl);
        // Each resume reports the page again, with the opened address under "H5_url".
        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Web", pro);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
    }

    @Override
    public void onBackClick() {
        closePage();
    }

    @Override
    public void onTitleClick() {
        // Reloads the opened address, not whatever page the view has moved on to.
        webView.loadUrl(ServerSetting.rewrite(mUrl));
    }

    /**
     * The app's secret serves only the page the app opened over https: the page shown must have
     * the origin of that address, not of one the view went on to or one reached over plain http.
     */
    private boolean isOpenedPage() {
        Uri opened = Uri.parse(ServerSetting.rewrite(mUrl));
        Uri shown = Uri.parse(String.valueOf(webView.getUrl()));
        return mUrl.toLowerCase().startsWith("https://")
                && (opened.getScheme() + "://" + opened.getAuthority()).equalsIgnoreCase(shown.getScheme() + "://" + shown.getAuthority());
    }

    private class JsBridgeHandler extends WebViewBridge {
        @JavascriptInterface
        public void encode(String callback, String data) {
            Logger2.debug("encode was called:%s", data);
            // When the data is empty or the origin check fails, the callback is never invoked.
            if (!TextUtils.isEmpty(data) && isOpenedPage()) {
                callJs(callback, SecurityHelper.getInstance().encrypt(data));
            }
        }

        @JavascriptInterface
        public void decode(String callback, String data) {
            Logger2.debug("decode was called:%s", data);
            if (!TextUtils.isEmpty(data) && isOpenedPage()) {
                // The text is URL-encoded before it goes to decrypt, and the result is returned
                // unchanged.
                String text = URLEncoder.encode(data);
                callJs(callback, SecurityHelper.getInstance().decrypt(text));
            }
        }
    }

    private class WebViewClientImpl extends BridgeViewClient {

        public WebViewClientImpl(BridgeWebView webView) {
            super(webView);
        }

        private boolean handleBindPhoneUrl(String url) {
            Logger2.debug("shouldOverrideUrlLoading was called:%s", url);
            Uri deepLinkUrl = Uri.parse(url);
            String action = deepLinkUrl.getQueryParameter("action");
            // Only the exact, case-sensitive value "bindphone" matches. Returning true stops the
            // web view from loading that address.
            if (!TextUtils.isEmpty(action) && action.equals("bindphone")) {
                UserManager.syncUcData();
                closePage();
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload is checked against Lollipop; below that level this branch only
            // defers to the base class, and the string overload does the bind-phone check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return handleBindPhoneUrl(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base class is consulted only when the address is not the bind-phone action.
            return handleBindPhoneUrl(url) || super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class WebChromeHandler extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, and the value is passed straight to the bar.
            mProgressBar.setProgress(newProgress);
        }
    }
}
