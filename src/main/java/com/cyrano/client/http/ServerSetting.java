/*
 * Redirects URLs to the server named in a system property, keeping the path and query but
 * replacing scheme, host and port. An unset or empty property, a null URL, or a URL without "://"
 * is returned unchanged.
 */
package com.cyrano.client.http;

/**
 * 服务器设置: the system property "zaozao.server" (e.g. http://127.0.0.1:8080), off by default.
 * When it is set, every URL the program opens goes to that server instead (scheme, host and port replaced),
 * and the WebSocket address follows it.
 */
public class ServerSetting {
	public static final String PROPERTY = "zaozao.server";

	public static String get() {
		return System.getProperty(PROPERTY);
	}

	public static String rewrite(String url) {
		String server = get();
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
		// For a ws url, the setting's leading http becomes ws, so an https setting yields wss. A
		// trailing slash on the setting is dropped so the path isn't doubled, and a URL with no
		// path gets just "/".
		if (url.startsWith("ws")) {
			base = base.replaceFirst("^http", "ws");
		}
		return path < 0 ? base + "/" : base + url.substring(path);
	}
}
