/*
 * Receives the response of one update check, turns it into an UpgradeInfo and reports a code to
 * the caller's UpgradeCallback. The code is -1 for a response that is not a c_2 or fails dn(), 0
 * when nothing should be shown, 1 to offer the update and 2 to force it. For automatic checks,
 * some priorities also depend on the network type from NetworkInfo and on whether a verified file
 * is already on disk. Wherever a silent download is started through the shared manager, the code
 * reported is 0. Each check builds a new handler, so manualCheck and callback apply to that single
 * response.
 */
package com.cyrano.client.b.upgrade.handler;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.a.a.c_2;
import com.alibaba.android.update.NetworkInfo;
import com.alibaba.android.update.UpdateActionType;
import com.alibaba.android.update.b_2;
import com.alibaba.android.update4mtl.UpdatePriority;
import com.cyrano.client.b.upgrade.UpgradeCallback;
import com.cyrano.client.b.upgrade.UpgradeInfo;
import com.cyrano.client.b.upgrade.UpgradeProvider;

/**
 * Handles one check and maps the server priority to a callback code. For user checks
 * (manualCheck), every known priority except FORCE and FORCE_WHEN_WIFI yields 1; an unknown one yields 0.
 */
public class UpgradeHandler implements b_2 {
    private static String TAG = "DefaultUpgradeHandler";
    private com.alibaba.android.b.a logger;
    private UpgradeCallback callback;
    /**
     * True for clickUpgrade checks and false for checkUpgrade. It lets most priorities report 1
     * without any network or download test.
     */
    private boolean manualCheck;

    public UpgradeHandler(boolean manualCheck, UpgradeCallback callback) {
        //默认logger实现
        if (logger == null) {
            // logger is always null at this point in the constructor, so the "common_logger"
            // lookup runs once per handler.
            logger = (com.alibaba.android.b.a) com.alibaba.android.b.d.a().g("common_logger");
        }
        logger.logd(TAG, "update->DefaultUpgradeHandler");
        this.manualCheck = manualCheck;
        this.callback = callback;
    }

    @Override
    public void A(Context context) {
        logger.logd(TAG, "update->onPreExecute");
    }

    @Override
    public void b(Context context, Object response) {
        logger.logd(TAG, "update->onPostExecute:" + response);
        // Nulls are only logged here. A null response then takes the -1 path below.
        if (context == null || response == null) {
            logger.logd(TAG, "请求失败或返回数据为空");
        }
        // info is created before the checks, so even a -1 result carries a non-null, empty
        // UpgradeInfo.
        final UpgradeInfo info = new UpgradeInfo();
        if (!(response instanceof c_2)) {
            logger.logd(TAG, "response类型不正确");
            notifyResult(-1, info);
            return;
        }

        c_2 resp = (c_2) response;
        if (!resp.dn()) {
            notifyResult(-1, info);
            return;
        }

        com.alibaba.android.update4mtl.a.a updateinfo = com.alibaba.android.update4mtl.d.a(resp.h());

        info.name = updateinfo.a.name;
        info.category = updateinfo.a.eV;
        info.version = updateinfo.a.version;
        info.priority = updateinfo.a.eW;
        info.info = updateinfo.a.info;
        info.url = updateinfo.a.url;
        info.md5 = updateinfo.a.md5;
        info.patchUrl = updateinfo.a.eX;
        info.extra = updateinfo.a.eY;

        // Install is the default action. Only the silent branches replace it before calling
        // startUpgrade, and every other result hands this action to the callback.
        info.action = UpdateActionType.ACTION_DOWNLOAD_INSTALL.toString();
        // A priority that matches none of the branches below reports 0 (no update).
        if (!updateinfo.kD) { //无新版本
            logger.logd(TAG, "没有新版本");
            notifyResult(0, info);
        } else {
            if (TextUtils.equals(UpdatePriority.NOT_DISTURB_A_TYPE.getValue(), updateinfo.a.eW)) {
                // 不主动提醒，可手动检测
                logger.logd(TAG, "勿扰模式A:不主动提醒，可手动检测，version: " + updateinfo.a.version);
                // An automatic check stays quiet with 0 even though an update exists, and nothing
                // is downloaded.
                if (manualCheck) {
                    notifyResult(1, info);
                } else {
                    notifyResult(0, info);
                }
            } else if (TextUtils.equals(UpdatePriority.SILENT_TYPE.getValue(), updateinfo.a.eW)) {
                // 不区分网络，全静默更新C
                logger.logd(TAG, "静默更新C:不区分网络，全静默更新，version: " + updateinfo.a.version);
                if (manualCheck) {
                    notifyResult(1, info);
                } else if (UpgradeProvider.getInstance().getManager().isDownloaded(info)) {
                    notifyResult(1, info);
                } else {
                    info.action = UpdateActionType.ACTION_DOWNLOAD_SILENT.toString();
                    UpgradeProvider.getInstance().getManager().startUpgrade(info);
                    notifyResult(0, info);

                }
            } else if (TextUtils.equals(UpdatePriority.PRI_NORMAL_TYPE.getValue(), updateinfo.a.eW)) {
                // 提示更新/有新版本
                logger.logd(TAG, "提示更新：有新版本，version: " + updateinfo.a.version);
                notifyResult(1, info);
            } else if (TextUtils.equals(UpdatePriority.FORCE_TYPE.getValue(), updateinfo.a.eW)) {
                // 强制更新，不区分网络
                logger.logd(TAG, "强制更新：有新版本，version: " + updateinfo.a.version);
                notifyResult(2, info);
            } else if (TextUtils.equals(UpdatePriority.NOT_DISTURB_B_TYPE.getValue(), updateinfo.a.eW)) {
                // 仅wifi下提醒，非wifi下勿扰，可检测
                logger.logd(TAG, "勿扰模式B:仅wifi下提醒，非wifi下勿扰，可检测，version: " + updateinfo.a.version);
                if (manualCheck) {
                    notifyResult(1, info);
                } else {
                    NetworkInfo.NetWorkType networkType = NetworkInfo.a(context);
                    // Example: an automatic NOT_DISTURB_B check reports 1 on wifi and 0 on any
                    // other network type.
                    if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == networkType) {
                        notifyResult(1, info);
                    } else {
                        notifyResult(0, info);
                    }
                }
            } else if (TextUtils.equals(UpdatePriority.SILENT_A_TYPE.getValue(), updateinfo.a.eW)) {
                // 仅wifi下静默更新，在非wifi下无更新
                logger.logd(TAG, "静默更新A:只wifi下静默更新，在非wifi下无更新，version: " + updateinfo.a.version);
                if (manualCheck) {
                    notifyResult(1, info);
                } else {
                    NetworkInfo.NetWorkType networkType = NetworkInfo.a(context);
                    if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == networkType) {
                        // On wifi, a verified download is offered and the method returns early,
                        // skipping the 0 below. Without such a download, one starts and control
                        // falls through to 0. Off wifi, nothing starts and 0 is reported.
                        if (UpgradeProvider.getInstance().getManager().isDownloaded(info)) {
                            notifyResult(1, info);
                            return;
                        } else {
                            info.action = UpdateActionType.ACTION_DOWNLOAD_SILENT.toString();
                            UpgradeProvider.getInstance().getManager().startUpgrade(info);
                        }
                    }
                    notifyResult(0, info);
                }
            } else if (TextUtils.equals(UpdatePriority.SILENT_B_TYPE.getValue(), updateinfo.a.eW)) {
                // 在wifi下静默更新，在非wifi下提示更新
                logger.logd(TAG, "静默更新B:在wifi下静默更新，在非wifi下提示更新，version: " + updateinfo.a.version);
                if (manualCheck) {
                    notifyResult(1, info);
                } else {
                    NetworkInfo.NetWorkType networkType = NetworkInfo.a(context);
                    // SILENT_B differs from SILENT_A only off wifi, where it reports 1 instead of
                    // 0.
                    if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == networkType) {
                        if (!UpgradeProvider.getInstance().getManager().isDownloaded(info)) {
                            info.action = UpdateActionType.ACTION_DOWNLOAD_SILENT.toString();
                            UpgradeProvider.getInstance().getManager().startUpgrade(info);
                            notifyResult(0, info);
                        } else {
                            notifyResult(1, info);
                        }
                    } else {
                        notifyResult(1, info);
                    }
                }
            } else if (TextUtils.equals(UpdatePriority.FORCE_WHEN_WIFI_TYPE.getValue(), updateinfo.a.eW)) {
                // 在wifi下强制更新，在非wifi下提示更新
                logger.logd(TAG, "强制更新：有新版本，version: " + updateinfo.a.version);
                NetworkInfo.NetWorkType networkType = NetworkInfo.a(context);
                // This branch ignores manualCheck: wifi gives 2 and any other network type gives
                // 1, so a manual check on wifi still forces the update.
                notifyResult(NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI != networkType ? 1 : 2, info);
            } else {
                notifyResult(0, info);
            }
        }


    }

    /**
     * The callback is optional, and a null callback drops the result. b, and so the callback, runs
     * on the main thread.
     */
    private void notifyResult(int code, UpgradeInfo info) {
        if (callback != null) {
            // The callback runs synchronously inside b. A callback that calls confirm or
            // startUpgrade therefore does so before b returns.
            callback.onResult(code, info);
        }
    }
}
