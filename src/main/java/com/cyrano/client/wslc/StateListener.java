/*
 * Per-client state listener with the same three events as StateCallback; LCInnerService calls it
 * for every event it relays.
 */
package com.cyrano.client.wslc;

import android.os.Binder;

/**
 * State listener registered with LCService; the binder side of StateCallback.
 */
public interface StateListener {
    void onConnected();

    void onDisconnected();

    void onError(int errCode, String description);

    abstract class Stub extends Binder implements StateListener {
    }
}
