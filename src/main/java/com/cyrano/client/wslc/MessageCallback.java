/*
 * Lets the connection pass each text message to LCInnerService's relay.
 */
package com.cyrano.client.wslc;

/**
 * A text message from the server, reported on the UI thread.
 */
public interface MessageCallback {
    void onMessage(String message);
}
