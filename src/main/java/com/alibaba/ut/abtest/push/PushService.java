/*
 * Start and stop contract for push delivery, with each call reporting success as a boolean.
 */
package com.alibaba.ut.abtest.push;

public interface PushService {

    /**
     * 启动推送服务
     */
    boolean startPush();

    /**
     * 停止推送服务
     */
    boolean stopPush();
}
