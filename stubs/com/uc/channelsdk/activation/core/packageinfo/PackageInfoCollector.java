/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core.packageinfo;

import android.content.Context;

/** The number of activities shown, for the activation request. */
public class PackageInfoCollector {
    public int activitiesStarted;

    public PackageInfoCollector(Context context) {
    }

    synchronized void onActivityStarted() {
        activitiesStarted++;
    }
}
