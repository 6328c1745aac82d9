package mtopsdk.mtop.builder;

import anetwork.channel.h;

import java.util.Map;

import mtopsdk.mtop.MtopRequest;

/**
 * 构造网络请求的接口
 * 
 */

public interface RequestBuilder {
	/**
	 * 根据mtopRequest构造anetwork request
	 * @param mtopRequest 请求数据
	 * @param context 上下文
	 * @return 构造好的网络请求
	 */
	h build(MtopRequest mtopRequest, Map<String, String> context);

}
