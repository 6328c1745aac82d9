/*
 * Holds one SecurityGuardManager and an app key read from its static data store, and uses them to
 * encrypt and decrypt strings. Until init has stored both, getAppKey logs an error and returns the
 * unset key, while encrypt and decrypt return their input unchanged. encrypt URL-encodes its
 * ciphertext and decrypt URL-decodes before decrypting, so the two round-trip only with each
 * other.
 */
package com.cyrano.client.b.security;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.cyrano.client.util.Logger2;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class SecurityHelper {
    // Singleton
    private static final SecurityHelper INSTANCE = new SecurityHelper();
    /**
     * Both fields start null and are written only by init; encrypt and decrypt test both before
     * use.
     */
    private SecurityGuardManager securityManager;
    private String mAppKey;

    private SecurityHelper() {
    }

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call that gets a manager and a key takes effect, so a later index is ignored.
     * If getInstance or the key lookup throws, a later call tries again.
     */
    public void init(Context context, final int index) {
        if (securityManager == null || TextUtils.isEmpty(mAppKey)) {
            try {
                securityManager = SecurityGuardManager.getInstance(context);
                // index selects which stored app key is read. A null or empty result leaves init's
                // guard open, so a later call reads again.
                mAppKey = securityManager.getStaticDataStoreComp().getAppKeyByIndex(index, null);
                Logger2.debug("AppKey:%s", mAppKey);
            } catch (SecException e) {
                Logger2.errorWithException(e, "init failed");
            }
        }
    }

    public String getAppKey() {
        if (TextUtils.isEmpty(mAppKey)) {
            Logger2.error("pls call getAppKey after initialize");
        }
        return mAppKey;
    }

    public String encrypt(String cleartext) {
        if (securityManager != null && !TextUtils.isEmpty(mAppKey)) {
            IStaticDataEncryptComponent staticDataEncryptComp = securityManager.getStaticDataEncryptComp();
            if (staticDataEncryptComp != null) {
                try {
                    // On SecException, control falls through to the final return and gives back
                    // the cleartext unchanged.
                    String rst = staticDataEncryptComp.staticSafeEncrypt(16, mAppKey, cleartext, null);
                    return URLEncoder.encode(rst);
                } catch (SecException e) {
                    Logger2.errorWithException(e, "staticSafeEncrypt failed");
                }
            }
        }
        return cleartext;
    }

    public String decrypt(String cipherText) {
        if (securityManager != null && !TextUtils.isEmpty(mAppKey)) {
            IStaticDataEncryptComponent staticDataEncryptComp = securityManager.getStaticDataEncryptComp();
            if (staticDataEncryptComp != null) {
                try {
                    // Decoding comes first because encrypt URL-encodes its output after
                    // encrypting.
                    String decodeString = URLDecoder.decode(cipherText);
                    return staticDataEncryptComp.staticSafeDecrypt(16, mAppKey, decodeString, null);
                } catch (SecException e) {
                    Logger2.errorWithException(e, "staticSafeDecrypt failed");
                }
            }
        }
        return cipherText;
    }
}
