/*
 * Static path pieces that the bundle code joins as dir + name + suffix; init must run before any
 * bundle is saved or loaded.
 */
package com.cyrano.client.weex.bundle;

import android.content.Context;

public class BundleConfig {

    public static String assetDir;
    public static String loadingDir;
    public static String localDir;
    public static String bundleSuffix;

    public static void init(Context context) {
        assetDir = "weex/";
        loadingDir = "loading/";
        localDir = context.getFilesDir().getAbsolutePath() + "/weex/";
        bundleSuffix = ".bundle";
    }
}
