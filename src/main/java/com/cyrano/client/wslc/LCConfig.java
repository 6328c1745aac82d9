/*
 * An immutable settings object that is Serializable, so it can travel in an Intent extra.
 * LCInnerService reads it on the first bind to build the connection.
 */
package com.cyrano.client.wslc;

import java.io.Serializable;

/**
 * Where and how to connect: the WebSocket URL (ws:// or wss://), the connect timeout and the heartbeat
 * interval in seconds, and whether a failed connection is retried. Handed to LCInnerService as the
 * intent extra "config".
 */
public class LCConfig implements Serializable {
    private final String server;
    private final long timeout;
    private final long heartbeat;
    /**
     * When true, a failed connection is tried again; the connection that reads this flag decides
     * how and when.
     */
    private final boolean retry;

    public LCConfig(String server, long timeout, long heartbeat, boolean retry) {
        this.server = server;
        this.timeout = timeout;
        this.heartbeat = heartbeat;
        this.retry = retry;
    }

    public String getServer() {
        return server;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getHeartbeat() {
        return heartbeat;
    }

    public boolean isRetry() {
        return retry;
    }
}
