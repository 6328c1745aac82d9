package com.cyrano.client.b.upgrade;

/**
 * UpgradeHandler decides the code. A silent download it starts reports 0.
 */
public interface UpgradeCallback {

    /**
     * @param code -1:请求失败, 0:无升级, 1:非静默更新, 2:强制更新
     * @param info 更新信息
     */
    void onResult(int code, UpgradeInfo info);
}
