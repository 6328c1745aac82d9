/*
 * Static helpers that ask the Android PackageManager about installed packages and about the
 * calling app. getAppName and getAppIcon both look up the current app through getPackageName. Each
 * of them catches NameNotFoundException, prints its stack trace and returns a fallback instead of
 * throwing: an empty string for the name, null for the icon.
 */
package com.cyrano.socialsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppUtils {

    /**
     * 判断应用是否已经安装
     *
     * @param context     上下文
     * @param packageName 需要判断的应用包名
     * @return 是否已经安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Flags 0 asks for the plain package list without extra details, and the whole list is
        // scanned in order, so the cost grows with the number of installed packages.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if ((pinfo != null) && (packageName != null)) {
            for (int k = 0; k < pinfo.size(); k++) {
                // The match ignores case, so a query for "com.Example.App" counts as installed
                // when "com.example.app" is present; a null packageName skips the loop and yields
                // false.
                if (pinfo.get(k).packageName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取应用包名
     *
     * @param context 上下文
     * @return 应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取应用名称
     *
     * @param context 上下文
     * @return 应用名称，如果获取不到则返回空字符串
     */
    public static String getAppName(Context context) {
        String appName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(context), 0);

            // getApplicationLabel returns a CharSequence, and toString flattens any styled label
            // into plain text.
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * 获取应用图标
     *
     * @param context 上下文
     * @return 应用图标
     */
    public static Bitmap getAppIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Bitmap bitmap = null;

        try {

            Drawable drawable = packageManager.getApplicationIcon(getPackageName(context));

            // Only icons that are BitmapDrawable give a bitmap; any other drawable type, such as a
            // vector or adaptive icon, leaves the result null even though the lookup succeeded.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
