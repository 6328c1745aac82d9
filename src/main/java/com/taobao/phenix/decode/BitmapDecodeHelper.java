/*
 * Decodes images into Android bitmaps, either through the platform BitmapFactory or through a
 * bundled native WebP library that is loaded when the class initializes. The static initializer
 * loads the library picked by getInstallSoName and reports the outcome to onInstallWebPSoEnd,
 * which sets the shared flags read by isSoLoadSuccess, isSupportWebp and needRetry2LoadWebPSo.
 * WebP decoding reads the image size and alpha natively, builds a FillingBitmap through
 * createFillingBitmap and resetFillingBitmap, then decodes into either pinned ashmem pixel memory
 * or a byte array. The general decode path tries an ashmem bitmap first and falls back to a
 * regular bitmap, and after ten successful fallbacks it turns ashmem off.
 */
package com.taobao.phenix.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;

import com.taobao.phenix.common.NdkCore;
import com.taobao.phenix.common.UnitedLog;
import com.taobao.phenix.entity.EncodedImage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Decode helper class with static method, which helps to initialize so and decode webp
 * 帮助初始化 phx-webp so 及 完成 webp 解码的帮助类
 */
public class BitmapDecodeHelper {
    public static final int SO_WEBP_LIBRARY_VERSION = 6;
    /**
     * check webp available whether or not, which is satisfied by either:
     * 1. load so library success and native method 'nativeTestLibraryLoaded' returns true
     * 2. Android SDK version greater than 17
     */
    private static boolean sIsSupportWebp = false;
    private static boolean sIsSoLoadSuccess = false;
    /**
     * Cleared once ten ashmem-to-dalvik retries have succeeded; nothing in this class sets it back
     * to true, so ashmem stays off from then on.
     */
    private static boolean sEnabledAshmemSupport = true;
    /**
     * Counts decodes that failed with ashmem but then succeeded with a regular bitmap; compared
     * against 10 in decode.
     */
    private static int sRetrySuccessCount;
    /**
     * Cached reflective handle to the bitmap's private pixel array, filled lazily by
     * ensureBitmapBufferField.
     */
    private static Field sBitmapBufferField;
    private static String sInstallSoName;

    /**
     * Get install lib name, phxwebp-v7a for armeabi-v7a cpu with NEON, otherwise phxwebp
     */
    public static String getInstallSoName() {
        // Computed once and cached, so the static initializer and the log line in
        // onInstallWebPSoEnd both use the same library name.
        if (null == sInstallSoName) {
            if ("armeabi-v7a".equals(NdkCore.getCpuType()) && NdkCore.isCpuSupportNEON()) {
                sInstallSoName = "phxwebp-v7a";
            } else {
                sInstallSoName = "phxwebp";
            }
        }
        return sInstallSoName;
    }

    /**
     * Called when webp so install end, the result of loading the so library is passed in
     */
    public static void onInstallWebPSoEnd(boolean result) {
        // The load result alone is not trusted: the native self-test must also return true, and an
        // UnsatisfiedLinkError from it leaves both flags false.
        if (result) {
            try {
                sIsSupportWebp = nativeTestLibraryLoaded();
                sIsSoLoadSuccess = sIsSupportWebp;
            } catch (UnsatisfiedLinkError e) {
            }
        }
        // Android 4.2 之后的版本，一定能支持 webp 解码
        // (if Android SDK version greater than 4.2, make webp supported)
        if (Build.VERSION.SDK_INT > 17) {
            sIsSupportWebp = true;
        }

        UnitedLog.i("Initialize", "CPU(%s) load lib%s.so, result=%B, webp supported=%B",
                NdkCore.getCpuType(), getInstallSoName(), sIsSoLoadSuccess, sIsSupportWebp);
    }

    public static boolean isSoLoadSuccess() {
        return sIsSoLoadSuccess;
    }

    /**
     * So not load success and cpu type is armeabi family
     */
    public static boolean needRetry2LoadWebPSo() {
        // True only when the native load failed and the CPU type reported by NdkCore starts with
        // armeabi; a null CPU type gives false.
        return !sIsSoLoadSuccess
                && NdkCore.getCpuType() != null
                && NdkCore.getCpuType().startsWith("armeabi");
    }

    /**
     * Check this device whether can support webp
     */
    public static boolean isSupportWebp() {
        return sIsSupportWebp;
    }

    /**
     * Check this bytes decoded is webp format
     */
    public static boolean isWebpFormat(byte[] encoded) {
        // A null array is checked with length 0 instead of being dereferenced.
        return ImageFormatChecker.isWebpHeader(encoded, encoded != null ? encoded.length : 0);
    }

    private static boolean ensureBitmapBufferField() {
        if (sBitmapBufferField == null) {
            try {
                // On failure the null field is kept, so each later call looks the field up again
                // and returns false again.
                sBitmapBufferField = Bitmap.class.getDeclaredField("mBuffer");
                sBitmapBufferField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the field cannot be found or read; createFillingBitmap relies on that null
     * to mark the output as invalid.
     */
    public static byte[] getBitmapBuffer(Bitmap bitmap) {
        byte[] buffer = null;
        try {
            if (ensureBitmapBufferField()) {
                buffer = (byte[]) sBitmapBufferField.get(bitmap);
            }
        } catch (Exception e) {
            // may throw IllegalAccessException
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Arrays under 20 bytes give null without calling native code. len is the number of bytes to
     * decode and is passed through unchanged.
     */
    public static Bitmap decodeWebP(byte[] bytes, int len, boolean purgeableFirst) throws Exception {
        Bitmap bitmap = null;
        if (bytes != null && bytes.length >= 20) {
            int[] width = new int[1]; width[0] = 0;
            int[] height = new int[1]; height[0] = 0;
            int[] hasAlpha = new int[1]; hasAlpha[0] = 0;
            nativeGetWebPFeatures(bytes, len, width, height, hasAlpha);
            // Only both sizes being 0 counts as a format error; a result with just one zero
            // dimension goes on to bitmap creation.
            if (width[0] == 0 && height[0] == 0) {
                // error, can't be 0
                throw new WebPFormatException();
            }

            FillingBitmap fillingBitmap = createFillingBitmap(width[0], height[0], hasAlpha[0] == 1, purgeableFirst);
            if (fillingBitmap.invalidOutput) {  //缺失outputBuffer时要创建一块无效buffer来解码完成后使用copyPixelsFromBuffer拷贝像素数据
                // ARGB_8888 uses 4 bytes per pixel, so a 100x50 image gets a 20000-byte scratch
                // buffer that is copied into the bitmap after decoding.
                fillingBitmap.backBuffer = new byte[width[0] * height[0] * 4];
            }

            if (fillingBitmap.purgeable) {
                // Purgeable bitmaps receive pixels directly at their pinned native address;
                // otherwise pixels go into backBuffer, which is the bitmap's own array when
                // reflection worked, or the scratch buffer.
                nativeDecodeARGBWebPWithOutputAddr(bytes, len, width, height, fillingBitmap.pixelsAddr);
            } else {
                nativeDecodeARGBWebP(bytes, len, width, height, fillingBitmap.backBuffer);
            }

            if (fillingBitmap.invalidOutput) {
                fillingBitmap.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(fillingBitmap.backBuffer));
            }
            bitmap = fillingBitmap.bitmap;
        }

        return bitmap;
    }

    /**
     * Same flow as the byte-array overload, except the encoded data is read from a native address;
     * a zero address or a length under 20 gives null.
     */
    public static Bitmap decodeWebP(long bytesAddr, int len, boolean purgeableFirst) throws Exception {
        Bitmap bitmap = null;
        if (bytesAddr != 0 && len >= 20) {
            int[] width = new int[1];
            width[0] = 0;
            int[] height = new int[1];
            height[0] = 0;
            int[] hasAlpha = new int[1];
            hasAlpha[0] = 0;
            nativeGetWebPFeaturesWithInputAddr(bytesAddr, len, width, height, hasAlpha);
            if (width[0] == 0 && height[0] == 0) {
                // error, can't be 0
                throw new WebPFormatException();
            }

            FillingBitmap fillingBitmap = createFillingBitmap(width[0], height[0], hasAlpha[0] == 1, purgeableFirst);
            if (fillingBitmap.invalidOutput) {  //缺失outputBuffer时要创建一块无效buffer来解码完成后使用copyPixelsFromBuffer拷贝像素数据
                fillingBitmap.backBuffer = new byte[width[0] * height[0] * 4];
            }

            if (fillingBitmap.purgeable) {
                nativeDecodeARGBWebPWithInAndOutAddr(bytesAddr, len, width, height, fillingBitmap.pixelsAddr);
            } else {
                nativeDecodeARGBWebPWithInputAddr(bytesAddr, len, width, height, fillingBitmap.backBuffer);
            }

            if (fillingBitmap.invalidOutput) {
                fillingBitmap.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(fillingBitmap.backBuffer));
            }
            bitmap = fillingBitmap.bitmap;
        }
        return bitmap;
    }

    /**
     * Pins the bitmap and returns its native pixel address; any native error is logged and yields
     * 0, which createFillingBitmap treats as an ashmem failure.
     */
    private static long getBitmapPixelsAddr(final Bitmap bitmap) {
        long[] pixelsAddr = { 0 };
        if (bitmap != null) {
            try {
                NdkCore.nativePinBitmapWithAddr(bitmap, pixelsAddr);
            } catch (Throwable e) {
                UnitedLog.e("Decoder", "native pin bitmap error when getBitmapPixelsAddr, throwable=%s", e);
            }
        }
        return pixelsAddr[0];
    }

    /**
     * invalidOutput is true only when there is no pixel address and no writable array, which tells
     * decodeWebP to allocate a scratch buffer and copy pixels afterwards.
     */
    private static FillingBitmap resetFillingBitmap(FillingBitmap fillingBitmap, boolean hasAlpha) {
        if (fillingBitmap != null) {
            fillingBitmap.bitmap.setHasAlpha(hasAlpha);  //用解码结果更新 hasAlpha
            // output is invalid when neither pixels address nor back buffer is available
            fillingBitmap.invalidOutput = fillingBitmap.pixelsAddr == 0 && fillingBitmap.backBuffer == null ? true : false;
        }
        return fillingBitmap;
    }

    /**
     * Tries an ashmem bitmap first when allowed; if pinning gives no pixel address, the ashmem
     * bitmap is dropped and a regular bitmap is created instead, so the bitmap is never left
     * without a usable output path.
     */
    private static FillingBitmap createFillingBitmap(int width, int height, boolean hasAlpha, boolean ashmemSupport) {
        FillingBitmap fillingBitmap = new FillingBitmap();

        if (ashmemSupport) {
            fillingBitmap.bitmap = AshmemBitmapFactory.instance().newBitmap(width, height, getBitmapConfig(hasAlpha));
            fillingBitmap.purgeable = true;
            fillingBitmap.pixelsAddr = getBitmapPixelsAddr(fillingBitmap.bitmap);
        }

        /**
         * Fix data and state mismatch issue: pixelAddr is 0 but bitmap is not null.
         * check and reset bitmap as null if pixelsAddr is 0 when call 'AshmemBitmapFactory#newBitmap'
         */
        if (0 == fillingBitmap.pixelsAddr) {
            fillingBitmap.bitmap = null;
        }

        //check bitmap whether can be used or not
        if (fillingBitmap.bitmap == null) {
            fillingBitmap.bitmap = Bitmap.createBitmap(width, height, getBitmapConfig(hasAlpha));
            fillingBitmap.purgeable = false;
            fillingBitmap.backBuffer = getBitmapBuffer(fillingBitmap.bitmap);
        }

        return resetFillingBitmap(fillingBitmap, hasAlpha);
    }

    public static void updateBitmapOptions(BitmapFactory.Options options, boolean hasAlpha, boolean isAshmemSupport) {
        options.inDither = true;
        options.inMutable = true;
        options.inPreferredConfig = getBitmapConfig(hasAlpha);
        // Purgeable and input-shareable flags are left untouched on a bounds-only pass, since no
        // pixels are allocated then.
        if (!options.inJustDecodeBounds) {
            options.inPurgeable = isAshmemSupport;
            options.inInputShareable = isAshmemSupport;
        }
    }

    /**
     * Always ARGB_8888, regardless of alpha
     */
    private static Bitmap.Config getBitmapConfig(boolean hasAlpha) {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * Requires ashmem not to have been turned off by repeated fallbacks, the NdkCore library to be
     * loaded, and an SDK below 21.
     */
    public static boolean isSupportAshmem() {
        return sEnabledAshmemSupport
                && NdkCore.isLoadedSuccess()
                && Build.VERSION.SDK_INT < 21;  // above 5.0, phx should remove ashmem support
    }

    /**
     * Uses ashmem pinning for the WebP output when isSupportAshmem allows it; passes the image's
     * bytes and length to the byte-array overload.
     */
    public static Bitmap decodeWebP(EncodedImage encodedImage) throws Exception {
        Bitmap bitmap = null;
        if (encodedImage != null && encodedImage.isAvailable()) {
            boolean supportAshmem = isSupportAshmem();
            bitmap = decodeWebP(encodedImage.bytes, encodedImage.length, supportAshmem);
            UnitedLog.dp("Decoder", encodedImage.path,
                    "decode so-webp with byte array, result=%b, length=%d", bitmap != null, encodedImage.length);
        }
        return bitmap;
    }

    /**
     * A null options object is replaced with a fresh one so updateBitmapOptions has something to
     * write into.
     */
    public static Bitmap decode(EncodedImage encodedImage, BitmapFactory.Options options, Rect outPadding)	{
        Bitmap bitmap = null;
        if (encodedImage != null && encodedImage.isAvailable()) {
            if (options == null) {
                options = new BitmapFactory.Options();
            }

            boolean supportAshmem = isSupportAshmem();

            bitmap = decode(encodedImage, supportAshmem, options, outPadding);

            // isSupportAshmem is checked again here, so the retry only runs when the first attempt
            // used ashmem; bounds-only decodes return null by design and are never retried.
            if (bitmap == null && !options.inJustDecodeBounds && isSupportAshmem()) {  // supportAshmem 为 true 时才进入这个逻辑
                // try to fetch bitmap again with dalvik bitmap when ashmem decoding failed
                bitmap = decode(encodedImage, false, options, outPadding);

                UnitedLog.dp("Decoder", encodedImage.path,
                        "decode ashmem bitmap failed, try dalvik bitmap, result=%B", bitmap != null);
                if (bitmap != null) {
                    ++sRetrySuccessCount;
                }

                /**
                 * disable ashmem support once retry succeeded 10 times
                 */
                if (sRetrySuccessCount >= 10) {
                    sEnabledAshmemSupport = false;
                    UnitedLog.ep("Decoder", encodedImage.path,
                            "ashmem bitmap failed more than 10 times, downgrade to dalvik bitmap always");
                }
            }
        }

        return bitmap;
    }

    /**
     * The decode source is chosen by encodedImage.type: 17 uses the byte array with its offset and
     * length, 18 uses the file descriptor, 19 uses the input stream; any other type leaves the
     * bitmap null.
     */
    private static Bitmap decode(EncodedImage encodedImage, boolean isAshmemSupport, BitmapFactory.Options options, Rect outPadding)	{
        ImageFormatChecker.ImageType compressFormat = encodedImage.getCompressFormat();
        updateBitmapOptions(options, compressFormat.hasAlpha(), isAshmemSupport);

        Bitmap bitmap = null;
        switch (encodedImage.type) {
            case 17:
                bitmap = BitmapFactory.decodeByteArray(encodedImage.bytes, encodedImage.offset, encodedImage.length, options);
                break;
            case 18:
                bitmap = BitmapFactory.decodeFileDescriptor(encodedImage.decodableFd.fd, outPadding, options);
                break;
            case 19:
                InputStream inputStream = encodedImage.inputStream;
                if (inputStream.markSupported()) {
                    // A 1048576-byte (1 MiB) read limit is marked so the stream can be rewound
                    // after BitmapFactory has read from it.
                    inputStream.mark(1048576);  // 1M mark for input stream
                }
                bitmap = BitmapFactory.decodeStream(inputStream, outPadding, options);
                // Rewinding lets a later decode of the same stream start from the beginning, for
                // example after a bounds-only pass; streams that can neither reset nor seek a
                // channel are left where they are.
                try {
                    if (inputStream.markSupported()) {
                        inputStream.reset();
                    } else if (inputStream instanceof FileInputStream) {
                        FileChannel channel = ((FileInputStream) inputStream).getChannel();
                        if (channel != null) {
                            channel.position(0);
                        }
                    }
                } catch (IOException e) {
                    // reset error
                    UnitedLog.ep("Decoder", encodedImage.path, "reset decodable input stream error=%s, mark supported=%b",
                            e, inputStream.markSupported());
                }
                break;
        }
        UnitedLog.dp("Decoder", encodedImage.path, "decode image with type[%d], result=%b, just bounds=%b, ashmem=%b, format=%s, length=%d",
                encodedImage.type, bitmap != null, options.inJustDecodeBounds, isAshmemSupport, compressFormat, encodedImage.length);

        // Ashmem bitmaps must be pinned; if pinning throws, null is returned so the public decode
        // can retry with a regular bitmap.
        if (bitmap != null && isAshmemSupport) {
            try {
                NdkCore.nativePinBitmap(bitmap);
                UnitedLog.dp("Decoder", encodedImage.path, "NdkCore nativePinBitmap success");
            } catch (Throwable e) {
                UnitedLog.ep("Decoder", encodedImage.path, "NdkCore nativePinBitmap error=%s", e);
                bitmap = null;
            }
        }

        return bitmap;
    }

    private static native int nativeGetWebPFeatures(byte[] inputBuffer, long inputLen, int[] widthHeight, int[] bitmapSizeAndAlpha,
                                                    int[] webPSpecs) throws Exception;

    private static native int nativeGetWebPFeaturesWithInputAddr(long inputAddr, long inputLen, int[] widthHeight, int[] bitmapSizeAndAlpha,
                                                                 int[] webPSpecs) throws Exception;

    private static native int nativeDecodeARGBWebP(byte[] inputBuffer, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                   byte[] argbOutputBuffer) throws Exception;

    private static native int nativeDecodeARGBWebPWithInAndOutAddr(long inputAddr, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                                   long externalBitmapAddr) throws Exception;

    private static native int nativeDecodeRGBWebP(byte[] inputBuffer, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                  byte[] rgbOutputBuffer) throws Exception;

    private static native int nativeDecodeRGBWebPWithInAndOutAddr(long inputAddr, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                                  long externalBitmapAddr) throws Exception;

    private static native int nativeDecodeARGBWebPWithOutputAddr(byte[] inputBuffer, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                                 long externalBitmapAddr) throws Exception;

    private static native int nativeDecodeRGBWebPWithOutputAddr(byte[] inputBuffer, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                                long externalBitmapAddr) throws Exception;

    private static native int nativeDecodeARGBWebPWithInputAddr(long inputAddr, long inputLen, int[] widthHeight, int[] webPSpecs,
                                                                byte[] argbOutputBuffer) throws Exception;

    /**
     * Called by onInstallWebPSoEnd to confirm that the loaded library's native methods are linked.
     */
    public static native boolean nativeTestLibraryLoaded();

    public static native int nativeGetWebPDecoderVersion();

    static {
        // This block comes after every static field initializer, so the flags it sets are not
        // reset to their declared defaults later; moving it above those fields would undo the load
        // result.
        try {
            System.loadLibrary(getInstallSoName());
            onInstallWebPSoEnd(true);
        } catch (UnsatisfiedLinkError e) {
            onInstallWebPSoEnd(false);
        }
    }

    /**
     * Carries one WebP decode target: the bitmap, its pinned pixel address when ashmem is used (0
     * otherwise), whether the purgeable path is taken, and the byte array to decode into when
     * there is no address.
     */
    public static class FillingBitmap {
        public Bitmap bitmap;
        public long pixelsAddr;
        public boolean purgeable;
        public boolean invalidOutput;
        public byte[] backBuffer;
    }
}
