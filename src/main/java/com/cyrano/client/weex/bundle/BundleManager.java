/*
 * Keeps one registry of bundles keyed by name for the whole process and hands network upgrades and
 * content loads to BundleUpdater. Bundles must be registered with addBundle or addBundles first,
 * or upgradeAll and loadBundle do no work. loadBundle answers at once from cached content;
 * otherwise the updater reads the content off-thread and fills it in on the same shared
 * JsBundleInfo object.
 */
package com.cyrano.client.weex.bundle;

import android.text.TextUtils;

import com.cyrano.client.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class BundleManager {

    /**
     * A HashMap with no synchronization, shared with the background iteration in
     * BundleUpdater.upgradeAll.
     */
    private Map<String, JsBundleInfo> bundles;

    private BundleManager() {
        bundles = new HashMap<>();
    }

    private static class SingletonHolder {
        private static BundleManager instance = new BundleManager();
    }

    public static BundleManager getInstance() {
        return SingletonHolder.instance;
    }

    public void addBundle(JsBundleInfo bundle) {
        if (bundle != null) {
            // Registering the same name again replaces the earlier entry.
            bundles.put(bundle.getBundleName(), bundle);
        }
    }

    public void addBundles(Map<String, JsBundleInfo> bundles) {
        if (bundles != null && !bundles.isEmpty()) {
            this.bundles.putAll(bundles);
        }
    }

    public Map<String, JsBundleInfo> getBundles() {
        return bundles;
    }

    public void upgradeAll(BundleUpgradeListener listener) {
        if (bundles.isEmpty()) {
            Logger2.e("pls call upgradeBundle after set");
            return;
        }

        BundleUpdater.upgradeAll(bundles, listener);
    }

    public void loadBundle(String bundleName, BundleLoadListener listener) {
        if (!bundles.containsKey(bundleName)) {
            if (listener != null) {
                listener.onBundleLoadFail(bundleName + ", bundle not registered");
            }
            return;
        }

        JsBundleInfo bundle = bundles.get(bundleName);
        // Content set by an earlier load or upgrade is reused, so here the listener is called
        // synchronously on the caller's thread.
        if (!TextUtils.isEmpty(bundle.getBundleContent())) {
            // content already loaded
            if (listener != null) {
                listener.onBundleLoaded(bundle);
            }
            return;
        }

        // content not loaded yet, read it from local file or assets
        BundleUpdater.load(bundle, listener);
    }
}
