/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core;

import com.uc.channelsdk.activation.export.ActivationConfig;
import com.uc.channelsdk.activation.export.ActivationServiceInfo;
import com.uc.channelsdk.activation.export.Bridge;
import com.uc.channelsdk.base.business.stat.StatsClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationGlobals {
    public ActivationConfig config;
    public final StatsClient statsClient = new StatsClient();
    public List<ActivationServiceInfo> serviceInfos;
    public Bridge.PackageVersionObserver versionObserver;
    private final Map<String, String> packageInfo = new HashMap<String, String>();

    public static class Holder {
        private static final ActivationGlobals instance = new ActivationGlobals();

        public static ActivationGlobals getInstance() {
            return instance;
        }
    }

    public synchronized String getPackageInfo(String key) {
        return packageInfo.get(key);
    }

    public synchronized void updatePackageInfo(String key, String value) {
        packageInfo.put(key, value);
    }
}
