/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core.packageinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Install facts of the app and the activities shown, for the activation request. */
public class PackageInfoCollector {
    public long firstInstallTime;
    public long lastUpdateTime;
    public int activitiesStarted;
    public String lastActivity;

    public PackageInfoCollector(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = info.firstInstallTime;
            lastUpdateTime = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = lastUpdateTime = System.currentTimeMillis();
        }
    }

    synchronized void onActivityStarted(String name) {
        activitiesStarted++;
        lastActivity = name;
    }
}
