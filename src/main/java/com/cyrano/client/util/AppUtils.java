/*
 * Reads the app's own package name, label and version name through the PackageManager. Lookups use
 * the context's own package. A NameNotFoundException is logged and turned into an empty string, so
 * callers never get null from the label or version lookups.
 */
package com.cyrano.client.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppUtils {

    /**
     * @return 应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return 应用名称, 获取不到时为空字符串
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(context), 0);
            CharSequence label = pm.getApplicationLabel(info);
            // A null label also becomes an empty string.
            return label == null ? "" : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.errorWithException(e, "getAppName failed");
            return "";
        }
    }

    /**
     * @return 版本名 (versionName), 获取不到时为空字符串
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            // A package may have no versionName, and that null also maps to an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.errorWithException(e, "getVersion failed");
            return "";
        }
    }
}
