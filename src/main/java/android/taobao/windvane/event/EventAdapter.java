package android.taobao.windvane.event;

import android.taobao.windvane.webview.IWebView;
import android.taobao.windvane.webview.ResourceData;

/**
 * Maps event type codes to callbacks. Subclasses override only the callbacks they need.
 */
public abstract class EventAdapter implements EventListener {

	public boolean shouldOverrideUrl(final IWebView webView, final String url) {
		return false;
	}
	
	public void onPageStarted(final IWebView webView, final String url) {
		
	}
	
	public void onPageFinished(final IWebView webView, final String url) {
		
	}
	
	public ResourceData interceptRequest(final IWebView webView, final String url) {
		return null;
	}
	
	public void onError(final IWebView webView, final int errorCode, final String description, final String failingUrl) {
		
	}
	
	@Override
	public EventResult onEvent(int type, EventContext ctx, Object... params) {
		
		EventResult result = new EventResult(false);
		switch (type) {
		case 1001: {
			onPageStarted(ctx.webView, ctx.url);
			break;
		} 
		case 1002: {
			onPageFinished(ctx.webView, ctx.url);
			break;
		} 
		case 1003: {
			result.isSuccess = shouldOverrideUrl(ctx.webView, ctx.url);
			break;
		} 
		case 1004: {
			final ResourceData data = interceptRequest(ctx.webView, ctx.url);
			// Only a non-null resource counts as handled, which stops further dispatch.
			if (data != null) {
				result.isSuccess = true;
				result.data = data;
			}
			break;
		} 
		case 1005: {
			// Expects params to hold an Integer, a String and a String, in that order. Fewer
			// elements or other types throw.
			onError(ctx.webView, (Integer)params[0], (String)params[1], (String)params[2]);
			break;
		} 
		default: 
			// Unknown types return null, which EventCenter treats as not handled.
			result = null;
			break;
		}
		return result;
	}

}
