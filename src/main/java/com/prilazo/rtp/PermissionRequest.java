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
        PermissionTask permissionTask = this.task;
        if (permissionTask != null) {
            if (permissionTask.allGranted()) {
                onGranted();
            } else {
                this.task.start();
            }
        }
    }

    @Override // com.prilazo.rtp.PermissionCallback
    public void onGranted() {
        PermissionCallback permissionCallback = this.callback;
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }

    @Override // com.prilazo.rtp.PermissionCallback
    public void onDenied(String[] deniedPermissions) {
        PermissionCallback permissionCallback = this.callback;
        if (permissionCallback != null) {
            permissionCallback.onDenied(deniedPermissions);
        }
    }
}
