/*
 * Maps a Mode to a base URL: PUB and TES each have their own host, and REL or null falls through
 * to the last host.
 */
package com.cyrano.client.common;

public class ServerUrl {
	public static String getBaseUrl(Mode mode) {
		if(Mode.PUB.equals(mode)) {
			/*发布环境*/
			return "https://pub.server.example";
		} else if(Mode.TES.equals(mode)) {
			/*测试环境*/
			return "https://test.server.example";
		} else {
			/*正式环境*/
			return "https://server.example";
		}
	}
}
