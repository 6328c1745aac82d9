/*
 * Reports whether all permissions are granted and starts the request.
 */
package com.prilazo.rtp;

interface PermissionTask {
    boolean allGranted();

    void start();
}
