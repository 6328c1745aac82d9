/*
 * Single shared manager for the ad host code, created eagerly in the holder; AdClickRequest and
 * InstallMonitor reach its config, package-info map and statistics client through
 * InstanceHolder.getInstance().
 */
package com.uc.channelsdk.adhost.core;

import com.uc.channelsdk.base.business.BusinessManager;
import com.uc.channelsdk.base.business.stat.StatsClient;
import com.uc.channelsdk.base.export.SDKConfig;

public final class AdvertBusinessManager extends BusinessManager<SDKConfig> {

    public StatsClient statsClient = new StatsClient();

    public static final class InstanceHolder {
        private static AdvertBusinessManager instance = new AdvertBusinessManager();

        public static AdvertBusinessManager getInstance() {
            return instance;
        }
    }
}
