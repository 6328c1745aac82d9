package com.alibaba.ut.abtest.internal;

/**
 * API方式
 * 
 *
 */
public enum ABApiMethod {

    /**
     * 轮询方式
     */
    Pull,

    /**
     * 推送方式
     */
    Push;
}
