/*
 * Caller-facing WebView contract: it loads URLs, runs scripts, fires page events, exposes the page
 * View and URL, and reads or sets a data string for the active page.
 */
package android.taobao.windvane.webview;

import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 面向caller侧的WebView接口。
 */
public interface IWebView {
	/**
	 * Interface fields are implicitly public static final, so this one thread-safe map is shared
	 * by every implementation.
	 */
	public ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * 加载url。
	 */
	public void loadUrl(String url);
	
	/**
	 * 执行js脚本代码
	 */
	public Object evaluateScript(String script);
	
	/**
	 * 向页面触发事件。
	 */
	public void fireEvent(String event,String param);
	
	/**
	 * 获取页面View，以添加到各种Container上。
	 */
	public View getView();
	
	/**
	 * 获取页面URL。
	 */
	public String getUrl();
	
	/**
	 * 获取跟本Page具有通信作用的Data。
	 */
	public String getDataOnActive();
	
	/**
	 * 通知页面数据。
	 */
	public void setDataOnActive(String dataOnActive);
}
