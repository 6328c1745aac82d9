/*
 * A pending request unit that exposes its task and starts it.
 */
package com.prilazo.rtp;

interface PermissionJob {
    PermissionTask getTask();

    void start();
}
