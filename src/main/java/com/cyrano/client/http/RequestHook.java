package com.cyrano.client.http;

import java.util.HashMap;

/**
 * 请求钩子
 * 
 *
 */
public class RequestHook {
	
	/**
	 * 子类可以重写以在http请求落到网络前额外添加自定义表单参数
	 * 
	 * @param params 原始表单
	 */
	protected void addFormParams(HashMap<String, String> params) {
		
	}
	
	/**
	 * 子类可以重写以在http请求落到网络前额外添加自定义http header
	 * 
	 * @param headers 原始header
	 */
	protected void addHeaders(HashMap<String, String> headers) {
		
	}
	
	/**
	 * 子类可以重写以在http请求落到网络前替换请求链接
	 * 
	 * @param originUrl 原始请求url
	 * @return 调整过的url
	 */
	protected String rewriteUrl(String originUrl) {
		// The default returns the URL unchanged and the other two hooks add nothing, so a bare
		// RequestHook changes no request.
		return originUrl;
	}
}
