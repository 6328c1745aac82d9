/*
 * Upgrade outcome for each bundle, posted to the UI queue by BundleUpdater.
 */
package com.cyrano.client.weex.bundle;

public interface BundleUpgradeListener {

    void onUpgradeSuccess(JsBundleInfo info);
    void onUpgradeFail(JsBundleInfo info);
}
