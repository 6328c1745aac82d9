/*
 * Lists the lifecycle and send operations of one connection; LCInnerService forwards each of its
 * binder calls to one of these methods.
 */
package com.cyrano.client.wslc;

/**
 * One long connection to the chat server, run inside LCInnerService.
 */
interface Connection {

    void connect();

    void closeConnection();

    /**
     * @return false unless the connection is open and took the message
     */
    boolean sendMessage(String message);

    boolean isConnecting();
}
