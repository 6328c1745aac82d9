package android.taobao.windvane.event;

import android.content.Context;
import android.taobao.windvane.webview.IWebView;

/**
 * Carries the web view and URL that each listener receives for one dispatch.
 */
public class EventContext {

	public IWebView webView = null;
	public String url = null;
	/**
	 * Neither constructor sets this, so it stays null unless assigned afterwards.
	 */
	public Context context = null;
	
	public EventContext() {
		
	}
	
	public EventContext(IWebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}
}
