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
     * 开启升级下载任务
     *
     * @param info 更新信息
     */
    void startUpgrade(UpgradeInfo info);

    /**
     * True only when the recorded downloaded file exists and matches info.md5.
     */
    boolean isDownloaded(UpgradeInfo info);
}
