/*
 * Starts push by loading an optional PushClient implementation through reflection, caching it in a
 * field and sending it an empty message; stopping destroys the cached client and drops it. Both
 * paths lock on PushService.class, a lock shared by every instance, so start and stop never
 * interleave. getClient is only reached while that lock is held.
 */
package com.alibaba.ut.abtest.push;

import com.alibaba.ut.abtest.internal.util.ClassUtils;
import com.alibaba.ut.abtest.internal.util.TraceLogger;

public class PushServiceImpl implements PushService {

    private final static String TAG = "PushServiceImpl";

    private PushClient client;

    @Override
    public boolean startPush() {
        boolean ret = false;

        try {
            synchronized (PushService.class) {
                PushClient client = getClient();
                if (client != null) {
                    client.sendMessage(new PushMessage.Builder().build());
                    ret = true;
                }
            }
        } catch (Exception e) {
            TraceLogger.logException(TAG, e.getMessage(), e);
        }

        // false when the class is absent, cannot be instantiated, or sending throws.
        return ret;
    }

    @Override
    public boolean stopPush() {
        synchronized (PushService.class) {
            if (client != null) {
                client.destory();
                // Clearing the field makes the next startPush load a new client.
                client = null;
            }
        }
        return true;
    }

    private PushClient getClient() {
        if (client != null) {
            return client;
        }

        // 推送客户端实现为可选依赖，通过反射加载
        Class<?> handlerClazz = ClassUtils.findClass("com.alibaba.ut.abtest.push.UTABPushClientImpl", null);
        if (handlerClazz == null) {
            return null;
        }

        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the field
            // stays null and null is returned.
            client = (PushClient)handlerClazz.newInstance();
        } catch (Exception e) {
            TraceLogger.logException(TAG, e.getMessage(), e);
            return null;
        }

        return client;
    }

}
