/* Stand-in for Security Guard (com.alibaba.wireless.security.open, a native key store and cipher, not rebuilt
 * here): app keys come by index from the plain string-array resource "security_guard_keys"; static data
 * encryption is AES-128/CBC/PKCS5 with the key = first 16 bytes of SHA-256(app key), output
 * Base64(IV + ciphertext), so encrypt and decrypt round-trip. See README, "Stand-ins". */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
