/*
 * Callback that maps one URL string to another URL string.
 */
package android.taobao.windvane.webview;

public interface UrlFilter {
	public String filter(String url);
}
