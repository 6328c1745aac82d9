/*
 * Wraps one permission request for an activity: allGranted checks each permission itself, and
 * start hands the whole set to the system request, whose answer reaches the activity under the
 * stored request code.
 */
package com.prilazo.rtp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks the activity for permissions; the result comes back to the activity's
 * onRequestPermissionsResult under requestCode.
 */
public class ActivityPermissionTask implements PermissionTask {
    private Activity activity;
    private int requestCode;
    private String[] permissions;

    public ActivityPermissionTask(Activity activity, int requestCode, String[] permissions) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public String[] getPermissions() {
        return this.permissions;
    }

    /**
     * Derived from the permissions array alone, so two tasks asking for the same array give the
     * same value whatever their request codes.
     */
    public int getPermissionHash() {
        return PermissionUtils.hashPermissions(this.permissions);
    }

    /**
     * Below Android 6.0 permissions are granted at install time.
     */
    @Override // com.prilazo.rtp.PermissionTask
    public boolean allGranted() {
        if (!PermissionUtils.isMarshmallowOrLater()) {
            return true;
        }
        // Stops at the first permission not granted; an empty array counts as all granted.
        for (String permission : this.permissions) {
            if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override // com.prilazo.rtp.PermissionTask
    public void start() {
        // Returns at once without waiting for the user.
        ActivityCompat.requestPermissions(this.activity, this.permissions, this.requestCode);
    }
}
