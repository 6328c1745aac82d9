/*
 * Abstraction of a push channel: callers send it PushMessage objects and release it with destory.
 */
package com.alibaba.ut.abtest.push;

public interface PushClient {

    /**
     * 发送消息
     *
     * @param msg
     */
    void sendMessage(PushMessage msg);

    /**
     * 销毁资源
     */
    void destory();
}
