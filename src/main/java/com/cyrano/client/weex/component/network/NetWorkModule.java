/*
 * Lets a Weex script subscribe to connectivity changes. listen registers one broadcast receiver
 * for connectivity broadcasts, and destroy unregisters it when the module is torn down.
 */
package com.cyrano.client.weex.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cyrano.client.util.Logger2;
import com.cyrano.client.util.NetworkUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络监听模块
 */
public class NetWorkModule extends WXSDKEngine.DestroyableModule {
    public static final String NAME = "network";

    private final String KEY_RESULT = "result";

    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered.
     */
    private boolean isRegistered;
    private BroadcastReceiver mReceiver;

    @JSMethod(uiThread = true)
    public void listen(final JSCallback callback) {

        Logger2.debug("listen was called");

        // Only the first listen call takes effect. Later calls and their callbacks are ignored
        // until destroy resets the flag.
        if (!isRegistered) {
            isRegistered = true;

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        if (callback != null) {
                            Map<String, String> result = new HashMap<>();
                            // Reports "1" when connected and "0" otherwise, always as a string
                            // under the "result" key.
                            result.put(KEY_RESULT, NetworkUtils.isConnected(context) ? "1" : "0");

                            // invokeAndKeepAlive keeps the callback usable, so every later
                            // connectivity broadcast reaches the script, not just the first.
                            callback.invokeAndKeepAlive(result);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            mWXSDKInstance.getContext().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void destroy() {
        if (isRegistered) {
            isRegistered = false;

            mWXSDKInstance.getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
