/*
 * Converts streams to bitmaps and bitmaps to JPEG byte arrays. compressToBytes always encodes at
 * quality 100. compressToSize picks one quality from the in-memory size that getBitmapSize
 * reports, then compresses once. Both compress methods catch any exception, print it and return
 * null, so callers must handle a null array.
 */
package com.cyrano.socialsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * 把输入流转换为Bitmap
     *
     * @param inputStream 输入流
     * @return 位图
     */
    public static Bitmap decodeStream(InputStream inputStream) {
        // Returns null when the data cannot be decoded as an image; this method does not close the
        // stream, so the caller keeps ownership of it.
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * 100%压缩位图到一个字节数组
     *
     * @param bitmap 位图
     * @return 字节数组
     */
    public static byte[] compressToBytes(Bitmap bitmap) {
        byte[] bytes = null;

        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            // A null bitmap throws NullPointerException here, which the catch below absorbs, so
            // the method returns null; JPEG also drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bytes = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytes;
    }

    /**
     * 压缩Bitmap大小到指定范围，如果已经小于指定大小，直接返回压缩的结果
     *
     * @param bitmap 原始的Bitmap
     * @param size   需要压缩到的大小
     * @return 压缩后的字节数组，当无法到达到指定大小时不会有任何报错
     */
    public static byte[] compressToSize(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int bmpSize = getBitmapSize(bitmap);
        // Quality follows the ratio of target to in-memory size with integer division: a
        // 400000-byte bitmap and size 32768 give 100 * 32768 / 400000 = 8. A bitmap that already
        // fits keeps quality 100, and the output is not rechecked against size.
        int quality = bmpSize > (size) ? 100 * size / bmpSize : 100;

        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            // The return inside try still runs the finally block before the array reaches the
            // caller.
            return stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 获取Bitmap的大小
     *
     * @param bitmap 位图
     * @return 字节数
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Chooses the byte-count API by platform level: allocation size on KitKat and later, which
        // can exceed the pixel data of a reused bitmap; getByteCount from Honeycomb MR1; otherwise
        // row stride times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
