package com.cyrano.client.common;

/**
 * Selects which base URL ServerUrl.getBaseUrl returns.
 */
public enum Mode {
	/*测试环境*/
	TES,
	/*发布环境*/
	PUB,
	/*正式环境*/
	REL,
}
