/*
 * Gives the app one shared UpgradeManagerImpl, built on the first getManager call. The upgrade
 * handlers reach the manager through this provider, so they and the app act on the same context
 * and startedInfo.
 */
package com.cyrano.client.b.upgrade;

import com.cyrano.client.b.upgrade.handler.UpgradeManagerImpl;

public class UpgradeProvider {

    private static final UpgradeProvider INSTANCE = new UpgradeProvider();
    private volatile UpgradeManager manager;

    private UpgradeProvider() {
    }

    public static UpgradeProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Same double-checked lazy pattern as AnalyticsProvider. The manager still needs
     * initialize before use.
     */
    public UpgradeManager getManager() {
        if (manager == null) {
            synchronized (UpgradeProvider.class) {
                if (manager == null) {
                    manager = new UpgradeManagerImpl();
                }
            }
        }
        return manager;
    }
}
