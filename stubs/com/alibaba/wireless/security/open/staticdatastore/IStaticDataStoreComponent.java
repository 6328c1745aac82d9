/* Stand-in for Security Guard (com.alibaba.wireless.security.open, a native key store and cipher, not rebuilt
 * here): app keys come by index from the plain string-array resource "security_guard_keys"; static data
 * encryption is AES-128/CBC/PKCS5 with the key = first 16 bytes of SHA-256(app key), output
 * Base64(IV + ciphertext), so encrypt and decrypt round-trip. See README, "Stand-ins". */
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String authCode) throws SecException;
}
