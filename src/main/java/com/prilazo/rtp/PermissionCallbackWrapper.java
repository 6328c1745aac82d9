/*
 * Forwards permission results to an inner callback that can be replaced, routing grants through
 * GrantNotifier and denials straight to the callback.
 */
package com.prilazo.rtp;

import com.prilazo.rtp.callback.GrantNotifier;

/**
 * onGranted passes the wrapped callback, even a null one, to GrantNotifier. onDenied drops the
 * call when no callback is set.
 */
class PermissionCallbackWrapper implements PermissionCallback {
    /**
     * Package-private and unset until assigned, so it may be null when results arrive.
     */
    PermissionCallback callback;

    @Override // com.prilazo.rtp.PermissionCallback
    public void onGranted() {
        new GrantNotifier().notifyGranted(this.callback);
    }

    @Override // com.prilazo.rtp.PermissionCallback
    public void onDenied(String[] deniedPermissions) {
        if (this.callback != null) {
            this.callback.onDenied(deniedPermissions);
        }
    }
}
