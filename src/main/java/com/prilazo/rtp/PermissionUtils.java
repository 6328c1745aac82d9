/*
 * Static helpers for permission requests: sequential request codes, a hash over a permission
 * array, and an API-level check.
 */
package com.prilazo.rtp;

import android.os.Build;

public class PermissionUtils {
    private static int requestCodeCounter = 0;

    static synchronized int nextRequestCode() {
        // Codes run from 0 to 65534 and then start again at 0.
        return requestCodeCounter++ % 65535;
    }

    static int hashPermissions(String[] permissions) {
        int hash;
        if (permissions != null && permissions.length > 0) {
            hash = 1;
            for (int index = 0; index < permissions.length; index++) {
                int hashCode = permissions[index] == null ? 0 : permissions[index].hashCode();
                // The hash depends on order, so {a,b} and {b,a} usually differ. Null entries count
                // as 0, and a null or empty array gives -1.
                hash = (hash * 97) + hashCode;
            }
        } else {
            hash = -1;
        }
        return hash;
    }

    static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
