/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.base.business.stat;

import android.content.Context;

import com.uc.channelsdk.base.util.Logger2;

import java.util.Map;

/** SDK statistics: with stats enabled, each event is logged; nothing is uploaded. */
public class StatsClient {
    private boolean enabled;
    private String appKey;

    public void initialize(Context context, boolean enabled, String appKey, String serverUrl) {
        this.enabled = enabled;
        this.appKey = appKey;
    }

    public void stat(String event, Map<String, String> params) {
        if (enabled) {
            Logger2.info("ChannelSDK", "stat " + event + " " + appKey + " " + params);
        }
    }
}
