/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core.packageinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tells the collector which activities start. */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final PackageInfoCollector collector;

    public ActivityLifecycleTracker(PackageInfoCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        collector.onActivityStarted();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
