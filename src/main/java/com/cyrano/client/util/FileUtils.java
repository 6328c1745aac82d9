/*
 * Wraps java.io file access so that callers get false or null instead of exceptions, with failures
 * logged through Logger2; only createFile throws. The write helpers create the target and its
 * parent directories through createFile before opening it. Every stream the class opens for itself
 * is closed through IoUtils.close in a finally block.
 */
package com.cyrano.client.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        // False for directories as well as for missing paths.
        return path != null && new File(path).isFile();
    }

    /**
     * 文件内容的 md5 (32 位小写十六进制); 读取失败时为 null
     */
    public static String md5(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest digest = Codec.newMd5();
            // Reading in 8 KB chunks keeps memory flat for large files, and the hex matches
            // Codec.md5 of the whole content.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return Codec.toHex(digest.digest());
        } catch (IOException e) {
            Logger2.errorWithException(e, "md5 of %s failed", filePath);
            return null;
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * 创建文件 (连同父目录). 已存在的文件保持原样.
     */
    public static File createFile(String path, boolean isDirectory) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent directories are created only when missing, and a failed mkdirs becomes an
        // IOException.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create dir " + parent);
        }
        // An existing file is neither replaced nor truncated here.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 删除文件; 路径为 null 时什么也不做
     */
    public static boolean delete(String path) {
        // False when the file is missing or can't be removed, e.g. a non-empty directory.
        return path != null && new File(path).delete();
    }

    /**
     * 写入 (覆盖) 文件, 需要时创建父目录
     */
    public static boolean writeBytes(String path, byte[] data) {
        OutputStream out = null;
        try {
            // FileOutputStream starts the file at length zero, so older, longer content is fully
            // replaced.
            out = new FileOutputStream(createFile(path, false));
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger2.errorWithException(e, "write %s failed", path);
            return false;
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * 以 JPEG (质量 90) 保存位图, 需要时创建父目录
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(createFile(path, false));
            // The compress result is returned; an IOException from creating or opening the file
            // gives false instead.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger2.errorWithException(e, "save bitmap %s failed", path);
            return false;
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * @return 文件输入流, 文件不存在时为 null
     */
    public static InputStream openFileInputStream(String path) {
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(path);
        } catch (IOException e) {
            Logger2.errorWithException(e, "open %s failed", path);
            return null;
        }
    }

    /**
     * @return assets 中文件的输入流, 不存在时为 null
     */
    public static InputStream openAssetInputStream(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            // A missing asset is logged at debug level only, not as an error.
            Logger2.d("no asset %s", path);
            return null;
        }
    }
}
