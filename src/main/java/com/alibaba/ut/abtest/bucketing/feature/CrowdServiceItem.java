/*
 * Serializable record of one crowd-service entry: an action, its expiry time, key, version and a
 * validity flag, all printed by toString.
 */
package com.alibaba.ut.abtest.bucketing.feature;

import java.io.Serializable;

/**
 * 圈人服务的转换
 * 
 *
 */
public class CrowdServiceItem implements Serializable {

    // 动作
    public String action;

    // 过期时间
    public long expireTime;

    public String key;

    public long version;

    public boolean valid;

    @Override
    public String toString() {
        return String.format("CrowdServiceItem{action='%s', expireTime=%s, key='%s', version=%s, valid=%s}", action, expireTime, key, version, valid);
    }
}
