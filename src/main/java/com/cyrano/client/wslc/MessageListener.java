/*
 * Per-client message listener; its Stub extends Binder, so one object can be both the listener and
 * a binder.
 */
package com.cyrano.client.wslc;

import android.os.Binder;

/**
 * Message listener registered with LCService; the binder side of MessageCallback.
 */
public interface MessageListener {
    void onMessage(String message);

    abstract class Stub extends Binder implements MessageListener {
    }
}
