/*
 * Wraps a task and an optional callback. If everything is already granted, start reports success
 * at once; otherwise it hands off to the task. The callback methods forward results to the wrapped
 * callback.
 */
package com.prilazo.rtp;

public class PermissionRequest implements PermissionCallback, PermissionJob {
    private PermissionCallback callback;
    private PermissionTask task;

    public PermissionRequest(PermissionTask permissionTask, PermissionCallback permissionCallback) {
        this.task = permissionTask;
        this.callback = permissionCallback;
    }

    @Override // com.prilazo.rtp.PermissionJob
    public PermissionTask getTask() {
        return this.task;
    }

    @Override // com.prilazo.rtp.PermissionJob
    public void start() {
        // With a null task, start does nothing and no callback fires.
        if (this.task != null) {
            if (this.task.allGranted()) {
                onGranted();
            } else {
                this.task.start();
            }
        }
    }

    @Override // com.prilazo.rtp.PermissionCallback
    public void onGranted() {
        // A null callback is allowed; results are then dropped.
        if (this.callback != null) {
            this.callback.onGranted();
        }
    }

    @Override // com.prilazo.rtp.PermissionCallback
    public void onDenied(String[] deniedPermissions) {
        if (this.callback != null) {
            this.callback.onDenied(deniedPermissions);
        }
    }
}
