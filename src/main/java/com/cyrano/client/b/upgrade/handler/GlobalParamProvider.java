/*
 * Supplies the upgrade library's global parameters by key. h answers only
 * "global_param_file_provider_service", giving the package name plus ".provider" (for example
 * "com.example.app.provider"), and returns null for any other key. UpgradeManagerImpl.initialize
 * registers it under "proxy_global_param".
 */
package com.cyrano.client.b.upgrade.handler;

import android.content.Context;
import android.text.TextUtils;

import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.Logger2;

public class GlobalParamProvider extends com.alibaba.android.b.c {
    private String providerAuthority;

    public GlobalParamProvider(Context context) {
        super(null);
        providerAuthority = AppUtils.getPackageName(context) + ".provider";
        z(context);
    }

    @Override
    protected Object h(String key) {
        // 用户自定义
        String value = null;
        if (TextUtils.equals(key, "global_param_file_provider_service")) {
            Logger2.debug("File Provider:%s", providerAuthority);
            value = providerAuthority;
        }
        return value;
    }
}
