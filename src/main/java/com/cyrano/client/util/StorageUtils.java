/*
 * Resolves storage directories to absolute path strings: a public external directory created on
 * demand, the app's external cache only while external storage is mounted, and the internal cache.
 */
package com.cyrano.client.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtils {

    /**
     * @return 公共目录 (如 Environment.DIRECTORY_PICTURES) 的路径, 已创建
     */
    public static String getPublicDirectory(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        // The result of mkdirs is not checked, and it is false when the directory already exists,
        // so the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * @return 外部缓存目录的路径; 外部存储不可用时为 null
     */
    public static String getExternalCacheDirPath(Context context) {
        // Even when storage is mounted getExternalCacheDir can return null, so both cases yield
        // null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * @return 内部缓存目录的路径
     */
    public static String getInternalCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
