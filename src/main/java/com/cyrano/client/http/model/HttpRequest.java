/*
 * Mutable description of one HTTP call: method, URL, and string maps of form params and headers
 * that the engine reads and its hook may add to.
 */
package com.cyrano.client.http.model;

import java.util.HashMap;

/**
 * http请求
 * 
 *
 */
public class HttpRequest {
	public enum Method {
		GET,
		POST,
		PUT;
	}
	
	protected Method method;
	protected String url;
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected HashMap<String, String> headers = new HashMap<String, String>();
	
	/**
	 * Defaults to GET, so params go into the query string.
	 */
	public HttpRequest(String url) {
		this.url = url;
		this.method = Method.GET;
	}
	
	public HttpRequest(String url, Method method) {
		this.url = url;
		this.method = method;
	}
	
	public void setMethod(Method method) {
		this.method = method;
	}
	
	public void addParam(String key, String value) {
		params.put(key, value);
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public Method getMethod() {
		return this.method;
	}
	
	/**
	 * Live map, not a copy: later additions, including the hook's, persist on this request.
	 */
	public HashMap<String, String> getParams() {
		return this.params;
	}
	
	public HashMap<String, String> getHeaders() {
		return headers;
	}
	
	@Override
	public String toString() {
		return this.method.name() + ":" + this.url + ", header:" + this.headers.toString()
				+ ", body:" + this.params.toString();
	}
}
