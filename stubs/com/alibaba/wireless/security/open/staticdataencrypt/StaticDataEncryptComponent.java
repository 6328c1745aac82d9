/* Stand-in for Security Guard (com.alibaba.wireless.security.open, a native key store and cipher, not rebuilt
 * here): app keys come by index from the plain string-array resource "security_guard_keys"; static data
 * encryption is AES-128/CBC/PKCS5 with the key = first 16 bytes of SHA-256(app key), output
 * Base64(IV + ciphertext), so encrypt and decrypt round-trip. See README, "Stand-ins". */
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher behind both methods; it needs no Android class, so the local replacement server can use
 * encrypt/decrypt as well. The mode argument is accepted and not used (the app passes 16 everywhere).
 */
public class StaticDataEncryptComponent implements IStaticDataEncryptComponent {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException {
        check(key, data);
        try {
            return encrypt(key, data);
        } catch (GeneralSecurityException e) {
            throw new SecException(e, 301);
        }
    }

    @Override
    public String staticSafeDecrypt(int mode, String key, String data, String authCode) throws SecException {
        check(key, data);
        try {
            return decrypt(key, data);
        } catch (GeneralSecurityException e) {
            throw new SecException(e, 302);
        } catch (IllegalArgumentException e) {
            throw new SecException(e, 303);
        }
    }

    private static void check(String key, String data) throws SecException {
        if (key == null || key.length() == 0 || data == null) {
            throw new SecException("key or data is empty", 201);
        }
    }

    public static String encrypt(String key, String data) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data.getBytes(UTF8));
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    public static String decrypt(String key, String data) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(data.trim());
        if (in.length <= 16) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
