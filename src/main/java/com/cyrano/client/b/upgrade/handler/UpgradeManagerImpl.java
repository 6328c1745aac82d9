/*
 * Drives update checks and downloads on top of the update4mtl library. initialize stores the
 * Application, registers the logger and global-parameter providers, and sets up the library with
 * the app id, a channel-based ttid and the mode. It also builds the brand and model parameters
 * that each check passes. Checks run through UpgradeHandler or, when silent updating is on,
 * SilentUpgradeHandler, and both call back into startUpgrade and isDownloaded through
 * UpgradeProvider. startUpgrade hands the download to UpdateService by Intent, and isDownloaded
 * tests the file path stored in the library's preferences against the info's md5.
 */
package com.cyrano.client.b.upgrade.handler;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.alibaba.android.a.b.a.a_2;
import com.alibaba.android.update.UpdateService;
import com.alibaba.android.update.f;
import com.alibaba.android.update.g;
import com.cyrano.client.config.AppConfig;
import com.cyrano.client.b.upgrade.UpgradeCallback;
import com.cyrano.client.b.upgrade.UpgradeInfo;
import com.cyrano.client.b.upgrade.UpgradeManager;
import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.FileUtils;
import com.cyrano.client.util.Logger2;

/**
 * initialize must run before any other call, since mContext and paramMap are null until then.
 */
public class UpgradeManagerImpl implements UpgradeManager {

    private Context mContext;
    private com.alibaba.android.update4mtl.c paramMap;
    /**
     * Holds the last UpgradeInfo passed to startUpgrade. confirm compares by reference, so only
     * the very same object is skipped, not an equal copy.
     */
    private UpgradeInfo startedInfo;

    @Override
    public void initialize(final Application application, AppConfig config) {
        this.mContext = application;
        // 注入 Log
        com.alibaba.android.b.d.a(new LoggerProvider(application));
        // 注入 Param
        com.alibaba.android.b.d.a("proxy_global_param", new GlobalParamProvider(application));
        // 注入 mtop AdapterForTool 接口实现
        String mtopTTId = config.getChannel() + "@" + config.getAppId() + "_android_"
                + com.alibaba.android.update4mtl.d.y(application);
        com.alibaba.android.update4mtl.b_2.a()
                .a(application,
                        "Download").a(application, config.getAppId(), mtopTTId, config.getMode(), "AllInOne",
                new a_2(application));

        mtopsdk.mtop.b.d.a().b(false);
        mtopsdk.mtop.b.d.a().a(false);
        paramMap = new com.alibaba.android.update4mtl.c();
        paramMap.put("param_brand", Build.BRAND);
        paramMap.put("param_model", Build.MODEL);
        // Silent checking follows the config's tracking-enabled flag. switchSilent uses paramMap
        // and mContext, so it runs only after both are set.
        switchSilent(config.isTrackingEnabled());
    }

    public void switchSilent(boolean isEnable) {
        Logger2.debug("switchSilent was called:%b", isEnable);
        if (isEnable) {
            com.alibaba.android.update4mtl.b_2.a().a(paramMap, new SilentUpgradeHandler());
            com.alibaba.android.update4mtl.b_2.a().a(mContext, true);
        } else {
            com.alibaba.android.update4mtl.b_2.a().a(mContext, false);
        }
    }

    @Override
    public void clickUpgrade(UpgradeCallback callback) {
        Logger2.debug("clickUpgrade was called");
        com.alibaba.android.update4mtl.b_2.a().a(mContext, paramMap, new UpgradeHandler(true, callback));
    }

    @Override
    public void checkUpgrade(UpgradeCallback callback) {
        Logger2.debug("checkUpgrade was called");
        com.alibaba.android.update4mtl.b_2.a().a(mContext, paramMap, new UpgradeHandler(false, callback));
    }

    @Override
    public void setCallback(UpgradeCallback callback) {
        checkUpgrade(callback);
    }

    @Override
    public void confirm(UpgradeInfo info) {
        // A null info is ignored, and an info already started is not started again. This keeps
        // confirm from launching a second download for the object startUpgrade last received.
        if (info != null && info != startedInfo) {
            startUpgrade(info);
        }
    }

    @Override
    public boolean startUpgrade(UpgradeInfo updateInfo) {
        Logger2.debug("startUpgrade was called");
        // Download state is read before startedInfo or the Intent changes anything. The result is
        // therefore false when a verified file already exists and true otherwise, and the service
        // is started in both cases.
        boolean downloaded = isDownloaded(updateInfo);
        startedInfo = updateInfo;
        // 开始下载
        String downloadFileName = com.alibaba.android.update.e.x(updateInfo.url);
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.setAction(updateInfo.action);
        intent.putExtra("extra_update_download_url", updateInfo.url);
        intent.putExtra("extra_update_download_url_patch", updateInfo.patchUrl);
        intent.putExtra("extra_update_apk_md5", updateInfo.md5);
        intent.putExtra("extra_update_download_file_name", downloadFileName);
        intent.putExtra("extra_update_download_title_name", AppUtils.getAppName(mContext));
        Logger2.debug("update->startService:" + AppUtils.getPackageName(mContext));
        intent.setPackage(AppUtils.getPackageName(mContext));
        mContext.startService(intent);
        return !downloaded;
    }

    @Override
    public boolean isDownloaded(UpgradeInfo info) {
        SharedPreferences settings = f.a(mContext).getSharedPreferences();
        String storedPath = settings.getString("update_preference_downloaded_file_path", "");
        String local = Uri.parse(g.decode(storedPath)).getPath();

        // Both the file's existence and the g.l check against info.md5 must pass, and info must be
        // non-null here.
        if (FileUtils.isFileExists(local) && g.l(local, info.md5)) {
            // 文件已下载完成
            Logger2.debug("state->downloaded md5校验成功, 文件已下载完成");
            return true;
        }
        return false;
    }
}
