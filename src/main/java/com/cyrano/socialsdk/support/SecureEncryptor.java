/*
 * Encrypts URL parameters through the Alibaba security component with the app key given at init,
 * and falls back to the plain value whenever it cannot encrypt.
 */
package com.cyrano.socialsdk.support;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.cyrano.socialsdk.util.Logger2;

import java.net.URLEncoder;

public class SecureEncryptor {

    private static String appKey;

    private static IStaticDataEncryptComponent encryptComponent;

    public static void init(Context context, String key) {
        // Setup runs once. After a component is obtained, later calls change nothing, even with a
        // different key.
        if (encryptComponent == null) {
            try {
                SecurityGuardManager manager = SecurityGuardManager.getInstance(context);
                if (manager != null) {
                    appKey = key;
                    encryptComponent = manager.getStaticDataEncryptComp();
                }
            } catch (SecException e) {
                Logger2.error(e, "init failed");
            }
        }
    }

    public static String encryptUrlParam(String param) {
        // When the encryptor is not set up, has no key or gets empty input, the value is returned
        // as passed and is not URL-encoded.
        if (encryptComponent == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(param)) {
            return param;
        }
        try {
            return URLEncoder.encode(encryptComponent.staticSafeEncrypt(16, appKey, param, null));
        } catch (SecException e) {
            Logger2.error(e, "staticSafeEncrypt failed");
        }
        // A failed encryption also returns the raw input unencoded.
        return param;
    }
}
