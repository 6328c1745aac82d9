/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.base.export;

public class SDKConfig {
    private final String appKey;
    private String serverUrl;
    private boolean enableStat;

    public SDKConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The SDK server; null means the global one (ChannelGlobalSetting). */
    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isEnableStat() {
        return enableStat;
    }
}
