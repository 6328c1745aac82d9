/*
 * Exposes one static UrlFilter, initially null, through getFilter.
 */
package android.taobao.windvane.webview;

public class FilterRegistry {

	private static UrlFilter filter = null;
	
	public static UrlFilter getFilter() {
		return filter;
	}
	
}
