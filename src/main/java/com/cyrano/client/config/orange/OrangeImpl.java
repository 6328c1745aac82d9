/*
 * Starts the config library from AppConfig and lets callers force an update check afterward.
 * initialize sets the library's log flag from Logger2, then builds an OConfig from the app key,
 * app version and mode and passes it to OrangeConfig.init.
 */
package com.cyrano.client.config.orange;

import android.app.Application;

import com.cyrano.client.config.AppConfig;
import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.Logger2;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.util.OLog;

public class OrangeImpl implements OrangeApi {
    @Override
    public void initialize(Application application, AppConfig appConfig) {
        OLog.isUseTlog = Logger2.isDebug();
        // The mode goes to setEnv unmapped, so only 0, 1 or 2 arrive here.
        OConfig config = new OConfig.Builder()
                .setAppKey(appConfig.getAppKey())
                .setAppVersion(AppUtils.getVersion(application))
                .setEnv(appConfig.getMode())
                .setIndexUpdateMode(OConstant.UPDMODE.O_ALL.ordinal())
                .setReportAck(true).build();
        OrangeConfig.getInstance().init(application, config);
    }

    @Override
    public void forceCheckUpdate() {
        OrangeConfig.getInstance().forceCheckUpdate();
    }
}
