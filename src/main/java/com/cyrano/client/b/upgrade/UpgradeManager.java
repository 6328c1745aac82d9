/*
 * Contract for update checks and downloads. The check methods report through UpgradeCallback, and
 * startUpgrade, confirm and isDownloaded act on the UpgradeInfo a callback received. Setup goes
 * through the ConfigModule initialize.
 */
package com.cyrano.client.b.upgrade;

import com.cyrano.client.config.ConfigModule;

public interface UpgradeManager extends ConfigModule {

    /**
     * 用户点击后的检测升级
     */
    void clickUpgrade(UpgradeCallback callback);

    /**
     * 自动检测升级
     */
    void checkUpgrade(UpgradeCallback callback);

    /**
     * 设置启动时的回调并开始自动检测升级
     */
    void setCallback(UpgradeCallback callback);

    /**
     * 开启升级下载任务
     *
     * @param info 更新信息
     * @return true 开始了下载（文件还未下载完成）
     */
    boolean startUpgrade(UpgradeInfo info);

    /**
     * 用户确认升级（强制升级时是唯一的调用）：未开始的升级在此开始
     */
    void confirm(UpgradeInfo info);

    boolean isDownloaded(UpgradeInfo info);
}
