/*
 * Response for octet-stream replies that keeps the raw body bytes as well as the base response's
 * fields.
 */
package com.cyrano.client.http.model;

/**
 * Http reqest return
 * 
 *
 */
public class BinaryHttpResponse extends HttpResponse {
	protected String contentType;
	protected byte[] bytes;
	
	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
	
	@Override
	public String toString() {
		// Prints the array reference, not its contents.
		return "[" + this.code + "]headers:" + this.headers.toString() + ", contentType:" + this.contentType + ", bytes:" + bytes;
	}
}
