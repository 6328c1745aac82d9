package com.cyrano.client.http;

import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;

/**
 * http引擎
 * 
 *
 */
public interface HttpEngine {
	/**
	 * 设置请求钩子
	 * 
	 * @param hook
	 */
	void setHook(RequestHook hook);
	
	/**
	 * 执行http请求
	 * 
	 * @param req 请求
	 * @return 应答
	 */
	HttpResponse execute(HttpRequest req);
}
