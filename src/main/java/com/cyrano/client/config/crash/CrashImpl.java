/*
 * Turns on the crash reporter with wide log and ANR capture, and can relaunch the app after a
 * crash. initialize stores the Application, enables the reporter, and registers this object as
 * crash listener only when AppConfig enables crash reporting. onCrashCaught then restarts the app
 * before returning the parent listener's result.
 */
package com.cyrano.client.config.crash;

import android.app.Application;
import android.content.Context;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.cyrano.client.config.AppConfig;
import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.Logger2;
import com.taobao.windvane.extra.ut.UTCrashCaughtListner;

import java.util.Map;

public class CrashImpl extends UTCrashCaughtListner implements CrashApi {
    private Context mContext;

    @Override
    public void initialize(Application application, AppConfig appConfig) {
        // Kept for onCrashCaught, which needs a context to restart the app; it is set before the
        // listener is registered below.
        mContext = application;
        ReporterConfigure config = new ReporterConfigure();
        config.setEnableDebug(Logger2.isDebug());
        config.setEnableDumpSysLog(true);
        config.setEnableDumpRadioLog(true);
        config.setEnableDumpEventsLog(true);
        config.setEnableCatchANRException(true);
        config.setEnableANRMainThreadOnly(false);
        config.setEnableDumpAllThread(true);
        //关闭去重
        config.enableDeduplication = false;
        // The first argument appends a suffix to the app key; for example, key 12345 gives
        // 12345@android.
        MotuCrashReporter.getInstance().enable(application,
                appConfig.getAppKey() + "@android",
                appConfig.getAppKey(),
                AppUtils.getVersion(application),
                appConfig.getChannel(), null, config);
        MotuCrashReporter.getInstance().registerLifeCallbacks(application);
        if (appConfig.isCrashReportEnabled()) {
            MotuCrashReporter.getInstance().setCrashCaughtListener(this);
        }
    }

    @Override
    public void setUserNick(String nick) {
        MotuCrashReporter.getInstance().setUserNick(nick);
    }

    @Override
    public Map<String, Object> onCrashCaught(Thread t, Throwable e) {
        AppUtils.restartApp(mContext);
        return super.onCrashCaught(t, e);
    }
}
