/*
 * Plain holder for one HTTP reply, filled through its setters and read through its getters, with
 * nothing validated.
 */
package com.cyrano.client.http.model;

import java.util.HashMap;

/**
 * Http reqest return
 * 
 *
 */
public class HttpResponse {
	protected int code;
	protected String message;
	protected long contentLength;
	protected String contentType;
	protected String content;
	/**
	 * Adding a header key twice keeps only the last value.
	 */
	protected HashMap<String, String> headers = new HashMap<String, String>();
	
	public HttpResponse() {
	}
	
	public void addHeader(String key, String value) {
		headers.put(key, value);
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public String getContent() {
		return this.content;
	}
	
	/**
	 * 2xx
	 */
	public boolean isSuccessful() {
		// True only for codes 200 through 299; a code that was never set stays 0 and counts as
		// failure.
		return code >= 200 && code < 300;
	}
	
	public boolean isSuccess() {
		return isSuccessful();
	}
	
	@Override
	public String toString() {
		// Includes the whole content string, so a large body makes a long line.
		return "[" + this.code + "]" + this.message + ", headers:" + this.headers.toString()
				+ ", contentType:" + this.contentType + ", length:" + this.contentLength + ", content:" + this.content;
	}
}
