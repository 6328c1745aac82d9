/* Stand-in for Security Guard (com.alibaba.wireless.security.open, a native key store and cipher, not rebuilt
 * here): app keys come by index from the plain string-array resource "security_guard_keys"; static data
 * encryption is AES-128/CBC/PKCS5 with the key = first 16 bytes of SHA-256(app key), output
 * Base64(IV + ciphertext), so encrypt and decrypt round-trip. See README, "Stand-ins". */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.StaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {
    /** Name of the string-array resource that holds the app keys, index 0 first. */
    public static final String KEYS_RESOURCE = "security_guard_keys";

    private static SecurityGuardManager instance;

    private final String[] keys;
    private final IStaticDataEncryptComponent encryptComponent = new StaticDataEncryptComponent();

    private SecurityGuardManager(String[] keys) {
        this.keys = keys;
    }

    /** Throws when the context is null or the app has no key setting. */
    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (instance == null) {
            if (context == null) {
                throw new SecException("context is null", 101);
            }
            int id = context.getResources().getIdentifier(KEYS_RESOURCE, "array", context.getPackageName());
            if (id == 0) {
                throw new SecException("no " + KEYS_RESOURCE + " resource", 102);
            }
            instance = new SecurityGuardManager(context.getResources().getStringArray(id));
        }
        return instance;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String authCode) throws SecException {
                if (index < 0 || index >= keys.length || keys[index].length() == 0) {
                    throw new SecException("no app key at index " + index, 103);
                }
                return keys[index];
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return encryptComponent;
    }
}
