/*
 * Receives the outcome of a permission request: either all granted or the list of denied names.
 */
package com.prilazo.rtp;

public interface PermissionCallback {
    void onDenied(String[] deniedPermissions);

    void onGranted();
}
