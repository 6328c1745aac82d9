/*
 * Identifies an image format from the first bytes of its data by comparing them with fixed
 * signatures at fixed offsets. getType is the entry point: it rejects null or very short input,
 * then tries WebP, JPEG, PNG and GIF in that order and returns the first match, or UNKNOWN. Each
 * header test first checks the caller-given size, then hands the byte comparisons to
 * matchBytePattern, which also checks bounds against the real array.
 */
package com.taobao.phenix.decode;

import com.taobao.phenix.common.UnitedLog;

import java.nio.charset.Charset;

/**
 * Utility to detect the format of an image from its header bytes.
 */
public class ImageFormatChecker {

    /**
     * Result of getType; each constant has a fixed alpha flag, so callers can ask hasAlpha without
     * reading the header again.
     */
    public enum ImageType {

        GIF(true), JPEG(false), PNG_A(true), PNG(false), UNKNOWN(false), WEBP(false), WEBP_A(true);

        private final boolean hasAlpha;

        ImageType(boolean hasAlpha) {
            this.hasAlpha = hasAlpha;
        }

        public boolean hasAlpha() {
            return hasAlpha;
        }
    }

    /**
     * Buffer size used when reading a file header; it covers index 25, the highest index getType
     * reads.
     */
    public static final int MAX_CHECK_HEADER_LENGTH = 30;
    /**
     * All image format need 4 bytes header at least
     */
    public static final int MINIMUM_HEADER_LENGTH = 4;
    /**
     * Size of a simple WebP header: 20 bytes.
     * Size of an extended WebP header: 21 bytes, the last one holding the feature flags.
     */
    public static final int SIMPLE_WEBP_HEADER_LENGTH = 20;
    /**
     * Needed by isExtendedWebpHeaderWithAlpha because it reads the flag byte at index 20.
     */
    public static final int EXTENDED_WEBP_HEADER_LENGTH = 21;
    /**
     * Bytes used for WebP
     */
    private static final byte[] WEBP_RIFF_BYTES = asciiBytes("RIFF");
    private static final byte[] WEBP_NAME_BYTES = asciiBytes("");
    private static final byte[] WEBP_VP8_BYTES = asciiBytes("");
    private static final byte[] WEBP_VP8L_BYTES = asciiBytes("");
    private static final byte[] WEBP_VP8X_BYTES = asciiBytes("");
    /**
     * Bytes used for GIF
     */
    private static final byte[] GIF_HEADER_87A = asciiBytes("");
    private static final byte[] GIF_HEADER_89A = asciiBytes("");
    private static final int GIF_HEADER_LENGTH = 6;
    /**
     * Bytes used for PNG
     * PNG_HEADER: 89 50 4E 47 - decimal value: -1991225785
     */
    private static final int PNG_HEADER = 0x89504E47;
    /**
     * Bytes used for JPEG
     * EXIF_MAGIC_NUMBER: 0xFFD8
     */
    private static final int EXIF_MAGIC_NUMBER = 0xFFD8;
    private static final String JPEG_EXIF_SEGMENT_PREAMBLE = "";
    private static final byte[] JPEG_EXIF_SEGMENT_PREAMBLE_BYTES =
        JPEG_EXIF_SEGMENT_PREAMBLE.getBytes(Charset.forName("UTF-8"));

    /**
     * Each specific type of file format supported need a fixed header length with magic codes at the header bytes
     * OS can get the type by checking for each and every magic number.
     */

    public static boolean isWebpHeader(final byte[] imageHeaderBytes, final int headerSize) {
        // Requires a full simple header, the RIFF tag at offset 0 and the name bytes at offset 8;
        // the variant checks below look at offset 12.
        return headerSize >= SIMPLE_WEBP_HEADER_LENGTH
            && matchBytePattern(imageHeaderBytes, 0, WEBP_RIFF_BYTES)
            && matchBytePattern(imageHeaderBytes, 8, WEBP_NAME_BYTES);
    }

    public static boolean isSimpleWebpHeader(final byte[] imageHeaderBytes, final int headerSize) {
        // The chunk tag is compared at offset 20 - 8 = 12.
        return headerSize >= SIMPLE_WEBP_HEADER_LENGTH
            && matchBytePattern(imageHeaderBytes, SIMPLE_WEBP_HEADER_LENGTH - 8, WEBP_VP8_BYTES);
    }

    public static boolean isLosslessWebpHeader(final byte[] imageHeaderBytes, final int headerSize) {
        return headerSize >= SIMPLE_WEBP_HEADER_LENGTH
            && matchBytePattern(imageHeaderBytes, SIMPLE_WEBP_HEADER_LENGTH - 8, WEBP_VP8L_BYTES);
    }

    public static boolean isExtendedWebpHeaderWithAlpha(final byte[] imageHeaderBytes, final int headerSize) {
        // Besides the chunk tag at offset 12, bit 0x10 of the flag byte at index 20 must be set; a
        // flag byte of 0x30 passes, 0x20 does not.
        return headerSize >= EXTENDED_WEBP_HEADER_LENGTH
            && matchBytePattern(imageHeaderBytes, SIMPLE_WEBP_HEADER_LENGTH - 8, WEBP_VP8X_BYTES)
            && (imageHeaderBytes[20] & 0x10) == 0x10;
    }

    public static boolean isGifHeader(final byte[] imageHeaderBytes, final int headerSize) {
        // headerSize must be at least 6, and a match with either signature from offset 0 is
        // enough.
        return headerSize >= GIF_HEADER_LENGTH &&
                (matchBytePattern(imageHeaderBytes, 0, GIF_HEADER_87A)
                        || matchBytePattern(imageHeaderBytes, 0, GIF_HEADER_89A));
    }

    private static boolean matchBytePattern(final byte[] byteArray, final int offset, final byte[] pattern) {
        // Returns false instead of throwing when either array is null (asciiBytes can return
        // null), the offset is negative, or the pattern would run past the end.
        if (byteArray == null || pattern == null || offset < 0 || pattern.length + offset > byteArray.length) {
            return false;
        }

        for (int i = 0; i < pattern.length; i++) {
            if (byteArray[i + offset] != pattern[i]) {
                return false;
            }
        }

        return true;
    }

    private static byte[] asciiBytes(String value) {
        byte[] result = null;
        // An encoding failure is logged and gives null, which matchBytePattern treats as no match.
        try {
            result = value.getBytes("ASCII");
        } catch (Exception e) {
            UnitedLog.d("Decoder", "check image format asciiBytes error=%s", e);
        }
        return result;
    }

    public static ImageType getType(final byte[] bytes) {
        if (bytes == null) {
            return ImageType.UNKNOWN;
        }

        final int len = bytes.length;
        // Input of four bytes or fewer is UNKNOWN without being inspected.
        if (len <= MINIMUM_HEADER_LENGTH) {
            return ImageType.UNKNOWN;
        }
        
        // A header that passes the container check is WEBP_A only if the extended flag check also
        // passes, otherwise WEBP.
        if (isWebpHeader(bytes, len)) {
            if (isExtendedWebpHeaderWithAlpha(bytes, len)) {
                return ImageType.WEBP_A;
            } else {
                return ImageType.WEBP;
            }
        } else if (((bytes[0] << 8) & 0xFF00 |
                (bytes[1] & 0xFF)) == EXIF_MAGIC_NUMBER) { // this includes all JPEG types
            // The first two bytes are joined big-endian, with masks that strip sign extension:
            // bytes 0xFF, 0xD8 give (0xFFFFFF00 & 0xFF00) | 0xD8 = 0xFFD8.
            return ImageType.JPEG;
        } else if (((bytes[0] << 24) & 0xFF000000 |
                (bytes[1] << 16) & 0x00FF0000 |
                (bytes[2] << 8) & 0x0000FF00 |
                (bytes[3]) & 0x000000FF
        ) == PNG_HEADER && 25 < bytes.length) {
            // Reached only when the first four bytes equal PNG_HEADER and the array has at least
            // 26 bytes; with fewer bytes a PNG signature falls through to the GIF check. Byte 25
            // below 3 gives PNG, else PNG_A; as a signed byte, values from 0x80 up are negative
            // and so also give PNG.
            if (bytes[25] < 3) {
                return ImageType.PNG;
            } else {
                return ImageType.PNG_A;
            }
        } else if (isGifHeader(bytes, len)) {
            return ImageType.GIF;
        } else {
            return ImageType.UNKNOWN;
        }
    }

}
