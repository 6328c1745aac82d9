/*
 * Lets the connection report state changes to LCInnerService's relay, which repeats them to the
 * listeners.
 */
package com.cyrano.client.wslc;

/**
 * Connection state, reported on the UI thread. errCode is the HTTP code of a failed handshake, or -1.
 */
public interface StateCallback {
    void onConnected();

    void onDisconnected();

    void onError(int errCode, String description);
}
