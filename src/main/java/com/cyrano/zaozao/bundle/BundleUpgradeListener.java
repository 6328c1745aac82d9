/*
 * Saves a successfully upgraded bundle's version in PreferenceStore under its bundle name, the
 * same key registerBundles reads, so the next registration starts from that version. Failures are
 * only logged, and the saved version stays unchanged. The private constructor leaves create() as
 * the only way to get an instance.
 */
package com.cyrano.zaozao.bundle;

import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.bundle.JsBundleInfo;

public class BundleUpgradeListener implements com.cyrano.client.weex.bundle.BundleUpgradeListener {
    /**
     * 构造监听器
     *
     * @return  监听器对象
     */
    public static com.cyrano.client.weex.bundle.BundleUpgradeListener create() {
        return new BundleUpgradeListener();
    }

    private BundleUpgradeListener() {

    }

    @Override
    public void onUpgradeSuccess(JsBundleInfo info) {
        Logger2.debug("onUpgradeSuccess was called:%s", info);
        PreferenceStore.getInstance().setString(info.getBundleName(), info.getBundleVersion());
    }

    @Override
    public void onUpgradeFail(JsBundleInfo info) {
        Logger2.debug("onUpgradeFail was called:%s", info);
    }
}
