/*
 * Request carrying a prebuilt byte body and content type, which the engine sends in place of a
 * form built from params.
 */
package com.cyrano.client.http.model;

/**
 * http请求，自定义http body
 * 
 *
 */
public class BodyHttpRequest extends HttpRequest {
	protected String contentType;
	protected byte[] bodyData;
	
	protected BodyHttpRequest() {
		// The URL starts null and the method GET until a subclass sets them.
		super(null);
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	public byte[] getBodyBytes() {
		return this.bodyData;
	}
	
	@Override
	public String toString() {
		return this.method.name() + ":" + this.url + ", header:" + this.headers.toString()
				+ ", body:" + this.bodyData;
	}
}
