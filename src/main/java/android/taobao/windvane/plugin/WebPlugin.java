package android.taobao.windvane.plugin;

import android.content.Context;
import android.taobao.windvane.webview.IWebView;

/**
 * 插件
 *
 */
public interface WebPlugin {

	/**
	 * 设置是否启用
	 * @param value
	 * @return 
	 */
	public boolean setEnabled(boolean value);
	
	/**
	 * 是否可用
	 * @return 可以使用则true，否则false
	 */
	public boolean isAvailable();
	
	/**
	 * 拦截URL
	 * 
	 * @param context
	 * @param webView
	 * @param url
	 * @return
	 */
	public boolean interceptUrl(Context context, IWebView webView, String url);
	
	/**
	 * 重置
	 */
	public void reset();
}
