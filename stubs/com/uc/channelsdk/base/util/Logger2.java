/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.base.util;

import android.util.Log;

import com.uc.channelsdk.base.export.ChannelGlobalSetting;

/** The SDK's log: info only when ChannelGlobalSetting's log flag is on, warnings always. */
public class Logger2 {

    public static void info(String tag, String msg) {
        if (ChannelGlobalSetting.getInstance().isLogEnable()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
