/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.base.export;

public class ChannelGlobalSetting {
    private static final ChannelGlobalSetting instance = new ChannelGlobalSetting();

    private boolean logEnable;

    public static ChannelGlobalSetting getInstance() {
        return instance;
    }

    /** The stand-in talks to no server. */
    public String getServerUrl() {
        return null;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }
}
