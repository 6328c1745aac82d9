/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.base.business.stat;

import android.content.Context;

/** SDK statistics: the app initializes them at start (stats on or off); nothing is logged or uploaded. */
public class StatsClient {
    public void initialize(Context context, boolean enabled, String appKey, String serverUrl) {
    }
}
