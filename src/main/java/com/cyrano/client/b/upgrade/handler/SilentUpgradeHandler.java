/*
 * Handles the result of a background update check when switchSilent has enabled silent updating.
 * It copies the response into an UpgradeInfo. If an update is flagged and its priority is one of
 * seven UpdatePriority values, it starts a silent download through the shared upgrade manager. It
 * reports to no callback: a non-c_2 response, a failed dn() check, no new version or an unlisted
 * priority ends with at most a log line.
 */
package com.cyrano.client.b.upgrade.handler;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.a.a.c_2;
import com.alibaba.android.update.UpdateActionType;
import com.alibaba.android.update.b_2;
import com.alibaba.android.update4mtl.UpdatePriority;
import com.cyrano.client.b.upgrade.UpgradeInfo;
import com.cyrano.client.b.upgrade.UpgradeProvider;

public class SilentUpgradeHandler implements b_2 {
    private static String TAG = "DefaultSilentUpgradeHandler";
    private com.alibaba.android.b.a logger;

    public SilentUpgradeHandler() {
        //默认logger实现
        if (logger == null) {
            // Looks up the logger that LoggerProvider registers, so initialize must have injected
            // it before this handler is built.
            logger = (com.alibaba.android.b.a) com.alibaba.android.b.d.a().g("common_logger");
        }
        logger.logd(TAG, "update->DefaultSilentUpgradeHandler");
    }

    @Override
    public void A(Context context) {
        logger.logd(TAG, "update->onPreExecute");
    }

    @Override
    public void b(Context context, Object response) {
        logger.logd(TAG, "update->onPostExecute");
        // A null context or response is only logged here. A null response still ends at the
        // instanceof check below, which returns.
        if(context == null || response == null){
            logger.logd(TAG, "请求失败或返回数据为空");
        }
        if (!(response instanceof c_2)) {
            logger.logd(TAG, "response类型不正确");
            return;
        }
        if (!((c_2) response).dn()) {
            return;
        }
        // The payload from h() is parsed into an update record whose a field supplies every value
        // copied below.
        com.alibaba.android.update4mtl.a.a updateinfo = com.alibaba.android.update4mtl.d.a(((c_2)response).h());

        final UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.name = updateinfo.a.name;
        upgradeInfo.category = updateinfo.a.eV;
        upgradeInfo.version = updateinfo.a.version;
        upgradeInfo.priority = updateinfo.a.eW;
        upgradeInfo.info = updateinfo.a.info;
        upgradeInfo.url = updateinfo.a.url;
        upgradeInfo.md5 = updateinfo.a.md5;
        upgradeInfo.patchUrl = updateinfo.a.eX;
        upgradeInfo.extra = updateinfo.a.eY;

        if (!updateinfo.kD) { //无新版本
            logger.logd(TAG, "没有新版本");
        } else {
            // The seven priorities checked are all those UpgradeHandler handles except
            // NOT_DISTURB_B. Any of them starts the download with no network-type or
            // already-downloaded check.
            if (TextUtils.equals(UpdatePriority.PRI_NORMAL_TYPE.getValue(), updateinfo.a.eW) || TextUtils.equals(
                    UpdatePriority.SILENT_TYPE.getValue(),
                    updateinfo.a.eW)
                    || TextUtils.equals(
                    UpdatePriority.FORCE_WHEN_WIFI_TYPE.getValue(),
                    updateinfo.a.eW) || TextUtils.equals(UpdatePriority.FORCE_TYPE.getValue(),
                    updateinfo.a.eW) || TextUtils.equals(
                    UpdatePriority.SILENT_A_TYPE.getValue(),
                    updateinfo.a.eW) || TextUtils.equals(UpdatePriority.SILENT_B_TYPE.getValue(),
                    updateinfo.a.eW) || TextUtils.equals(
                    UpdatePriority.NOT_DISTURB_A_TYPE.getValue(),
                    updateinfo.a.eW)) {
                // 有新版本
                logger.logd(TAG, "有新版本，version: " + updateinfo.a.version + ", pri: " + updateinfo.a.eW);
                // The silent action, rather than the install action UpgradeHandler defaults to,
                // goes into the service Intent that startUpgrade builds. The boolean it returns is
                // ignored here.
                upgradeInfo.action = UpdateActionType.ACTION_DOWNLOAD_SILENT.toString();
                UpgradeProvider.getInstance().getManager().startUpgrade(upgradeInfo);
            }
        }
    }
}
