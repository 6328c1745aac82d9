/*
 * Shrinks an image file so its longer side is at most 1280 px and re-encodes it as JPEG at quality
 * 80. getBytes reads only the size first, then decodes with a power-of-two sample size that keeps
 * the long side at or above 1280. It then scales the long side exactly to 1280 and compresses. The
 * single shared instance holds no state.
 */
package com.cyrano.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩: 长边缩到 MAX_SIDE 以内, 再以 JPEG 编码
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private static final ImageCompressor instance = new ImageCompressor();

    public static ImageCompressor getInstance() {
        return instance;
    }

    /**
     * 只读尺寸 (outWidth/outHeight/outMimeType), 不解码像素; 读不出时尺寸为 -1
     */
    public BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * @return 压缩后的 JPEG 字节; 图片解码失败时为 null
     */
    public byte[] getBytes(String path) {
        BitmapFactory.Options bounds = getBitmapOptions(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Doubles the sample while halving again would still leave at least 1280 px. A 5000 px
        // side stops at 2, since 5000/4 = 1250 < 1280. Unreadable bounds of -1 leave the sample at
        // 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Logger2.error("decode image %s failed", path);
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            // Example: a 5000x3000 image decodes to about 2500x1500, and a scale of 0.512 gives
            // 1280x768.
            float scale = (float) MAX_SIDE / longSide;
            // Math.max keeps each side at least 1 px for very thin images.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same bitmap, which must not be recycled before it
            // is encoded.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        // The bitmap is freed here; callers get only the bytes.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * @return 压缩后 JPEG 的 Base64 (无换行, 不带 data: 前缀); 解码失败时为空字符串
     */
    public String compressToBase64(String path) {
        byte[] bytes = getBytes(path);
        return bytes == null ? "" : Codec.encode(bytes);
    }
}
