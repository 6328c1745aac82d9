/* Stand-in for Security Guard (com.alibaba.wireless.security.open, a native key store and cipher, not rebuilt
 * here): app keys come by index from the plain string-array resource "security_guard_keys"; static data
 * encryption is AES-128/CBC/PKCS5 with the key = first 16 bytes of SHA-256(app key), output
 * Base64(IV + ciphertext), so encrypt and decrypt round-trip. See README, "Stand-ins". */
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int mode, String key, String data, String authCode) throws SecException;

    String staticSafeDecrypt(int mode, String key, String data, String authCode) throws SecException;
}
