/*
 * Reacts to network-change broadcasts by telling the update manager holder about them, at most
 * once per 10-second burst. It needs the service registry and its logger to be present. It keeps
 * the time of the last broadcast in shared preferences, so the throttle holds across separate
 * receiver instances.
 */
package com.alibaba.android.update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.android.common.Logger;
import com.alibaba.android.common.ServiceContainer;
import com.alibaba.android.common.ServiceRegistry;
import com.alibaba.android.update.PreferenceHolder;
import com.alibaba.android.update.UpdateManagerHolder;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without a container or a logger the receiver returns at once, and the timestamp below is
        // not written either.
        ServiceContainer container = ServiceRegistry.getContainer();
        if (container == null) {
            return;
        }
        Logger logger = (Logger) container.getService("common_logger");
        if (logger == null) {
            return;
        }
        logger.logd("NetworkStateReceiver", "update->onReceive");

        long changeTS = System.currentTimeMillis();
        SharedPreferences sp = PreferenceHolder.getInstance(context).getSharedPreferences();
        // The default of 0 makes the first broadcast after install always pass the check.
        long last = sp.getLong("update_preference_change_timestamp", 0);
        // Ignore network changes that arrive within 10 seconds of the previous one
        if ((changeTS - last) > 10 * 1000) {
            UpdateManagerHolder.getInstance().onNetworkChanged(context);
        }

        // The timestamp is written even when the notification was skipped. With broadcasts at
        // 100s, 108s and 116s, only 100s notifies, because each gap is measured from the previous
        // broadcast.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("update_preference_change_timestamp", changeTS);
        editor.commit();
    }
}
