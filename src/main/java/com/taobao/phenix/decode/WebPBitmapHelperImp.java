/*
 * Connects the image-pool library's bitmap helper interface to the decoder: Bytes2Bimap wraps raw
 * bytes and their URL in an EncodedImage and picks a decoder from the detected format and whether
 * the native WebP library loaded. Every failure path returns null instead of throwing.
 */
package com.taobao.phenix.decode;

import android.graphics.Bitmap;

import com.taobao.phenix.common.UnitedLog;
import com.taobao.phenix.entity.EncodedData;
import com.taobao.phenix.entity.EncodedImage;
import com.taobao.phenix.request.ImageUriInfo;
import com.taobao.tao.imagepool.utility.IBitmapHelper;

/**
 * Bitmap helper used by image-pool-lib code.
 */

public class WebPBitmapHelperImp implements IBitmapHelper {
    @Override
    public Bitmap Bytes2Bimap(byte[] data, String url) {
        Bitmap bitmap = null;

        // Data shorter than 21 bytes, the extended WebP header size, is rejected before parsing.
        if (data == null || data.length < ImageFormatChecker.EXTENDED_WEBP_HEADER_LENGTH) {
            return null;
        }

        ImageUriInfo imageUriInfo = new ImageUriInfo(url, null);

        EncodedImage image = new EncodedImage(
            new EncodedData(data, 0, data.length), url, 1, false, imageUriInfo.getImageExtend()
        );


        try {
            boolean notSupportedBySystemDecoder = EncodedImage.isNotSupportedBySysDecoder(
                    image.getCompressFormat());
            boolean loadSuccess = BitmapDecodeHelper.isSoLoadSuccess();
            // Three cases: a format only the native library decodes, with the library loaded; a
            // format the system decodes; or a native-only format without the library, which is
            // only logged.
            if (notSupportedBySystemDecoder && loadSuccess) {
                //decode by libwebp.so
                bitmap = BitmapDecodeHelper.decodeWebP(image);
            } else if (!notSupportedBySystemDecoder) {
                bitmap = BitmapDecodeHelper.decode(image, null, null);

                // The native retry runs only when system decoding gave null.
                if (bitmap == null && loadSuccess && image.canRetryWithWebPSo()) {
                    //retry decoding by libwebp.so
                    UnitedLog.wp("Decoder", url, "image-pool decode webp failed by system, retry with libwebp.so");
                    bitmap = BitmapDecodeHelper.decodeWebP(image);
                }
            } else {
                UnitedLog.ep("Decoder", url,
                    "image-pool decode the image failed, require libwebp.so but install failed");
            }
        } catch (Throwable e) {
            // Any Throwable, native errors included, is logged and the bitmap set so far is
            // returned.
            UnitedLog.ep("Decoder", url, "image-pool decode failed, throwable=%s", e);
        }

        return bitmap;
    }

    @Override
    public boolean isSupport(byte[] data, String url) {
        return true;
    }
}
