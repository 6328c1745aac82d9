package com.alibaba.ut.abtest.config;

import com.alibaba.ut.abtest.internal.ABApiMethod;

/**
 * SDK的服务配置
 *
 */
public interface ConfigService {

    /**
     * 同步配置
     */
    void syncConfig();

    /**
     * API的使用方式
     * 
     * @return
     */
    ABApiMethod getApiMethod();

    /**
     * 用户级配置
     * 
     * @param userEnabled
     */
    void setUserEnabled(boolean userEnabled);

    /**
     * ABTest是否开启
     * 
     * @return
     */
    boolean isEnabled();

}
