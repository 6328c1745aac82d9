/*
 * Answers the upgrade library's "common_logger" lookup with a new adapter that sends both logd and
 * logw to Logger2.debug as "tag:msg". Any other key gets null. The upgrade handlers fetch this
 * logger in their constructors, so UpgradeManagerImpl.initialize registers it before any check.
 */
package com.cyrano.client.b.upgrade.handler;

import android.content.Context;
import android.text.TextUtils;

import com.cyrano.client.util.Logger2;

public class LoggerProvider extends com.alibaba.android.b.c {

    public LoggerProvider(Context context) {
        super(null);
        z(context);
    }

    @Override
    protected Object h(String key) {
        // 用户自定义
        Object logger = null;
        if (TextUtils.equals(key, "common_logger")) {
            // 日志
            logger = new LoggerAdapter();
        }
        return logger;
    }

    private class LoggerAdapter implements com.alibaba.android.b.a {
        @Override
        public void logd(String tag, String msg) {
            Logger2.debug(tag + ":" + msg);
        }

        @Override
        public void logw(String tag, String msg) {
            Logger2.debug(tag + ":" + msg);
        }
    }
}
