/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.base.export;

import android.content.Context;

public abstract class AbsManager {
    protected Context mContext;

    public AbsManager(Context context) {
        mContext = context;
    }

    public abstract String getPackageInfo(String key);

    public abstract void updatePackageInfo(String key, String value);
}
