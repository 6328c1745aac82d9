/*
 * Process-wide holder that lazily creates one OkHttpEngine on the first getEngine call and returns
 * that same instance afterwards.
 */
package com.cyrano.client.http;

/**
 * HttpEngine提供者
 * 
 *
 */
public class HttpEngineProvider {
	private volatile HttpEngine engine;
	private static final HttpEngineProvider INSTANCE = new HttpEngineProvider(); 
	
	private HttpEngineProvider() {
		
	}
	
	public static HttpEngineProvider getInstance() {
		return INSTANCE;
	}
	
	public HttpEngine getEngine() {
		if (engine == null) {
			// The second null check under the lock stops two racing first callers from each
			// creating an engine.
			synchronized (HttpEngineProvider.class) {
				if (engine == null) {
					engine = new OkHttpEngine();
				}
			}
		}
		
		return engine;
	}
}
