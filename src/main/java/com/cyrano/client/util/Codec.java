/*
 * Base64 and MD5 helpers; FileUtils reuses newMd5 and toHex to hash files in chunks and get the
 * same hex format.
 */
package com.cyrano.client.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码与摘要
 */
public class Codec {

    /**
     * Base64 (无换行) 编码
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 字符串 (UTF-8) 的 md5, 32 位小写十六进制
     */
    public static String md5(String text) {
        // The text is hashed as UTF-8 bytes, so the digest doesn't depend on the default charset;
        // null text throws.
        return md5(text.getBytes(Charset.forName("UTF-8")));
    }

    static String md5(byte[] data) {
        return toHex(newMd5().digest(data));
    }

    static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required Java platform algorithm, so this unchecked wrap is not expected to
            // fire.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lowercase digits, high nibble first, and masking with 0xF
            // handles negative bytes, e.g. (byte) 0xAB gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
