/*
 * Watches package installs for the target app of one advert and starts that app once it appears.
 * When the added package matches advertInfo's target, PackageAddedReceiver sends a statistics
 * event, unregisters itself, cancels installTimeoutTask, launches the target and clears
 * advertInfo. installTimeoutTask ends the wait the other way, clearing advertInfo and
 * unregistering. The monitoring flag must be true whenever the receiver is registered, because
 * unregisterReceiver relies on it.
 */
package com.uc.channelsdk.adhost.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.uc.channelsdk.adhost.export.AdvertInfo;
import com.uc.channelsdk.adhost.export.Pathfinder;
import com.uc.channelsdk.base.task.TaskScheduler;
import com.uc.channelsdk.base.business.InstallTracker;
import com.uc.channelsdk.base.business.stat.StatsClient;
import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.StringUtils;
import com.uc.channelsdk.base.exception.ExceptionHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Waits for the target application to be installed, then launches it.
 *
 */
public final class InstallMonitor {

    public final class PackageAddedReceiver extends BroadcastReceiver {
        public PackageAddedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Sticky broadcasts replayed at registration describe earlier installs, so they are
            // ignored.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (!intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                return;
            }
            String pkg = null;
            // The data URI has the form package:<name>, so the scheme-specific part is the package
            // name; package:com.example.app gives com.example.app.
            if (intent != null && intent.getData() != null) {
                pkg = intent.getData().getSchemeSpecificPart();
            }
            if (StringUtils.isEmpty(pkg)) {
                return;
            }
            // advertInfo is null when no install is awaited or when a match or timeout has already
            // cleared it, so late broadcasts do nothing.
            if (advertInfo == null) {
                return;
            }
            if (!StringUtils.isEqual(advertInfo.getTargetPkgName(), pkg)) {
                return;
            }
            StatsClient statsClient = AdvertBusinessManager.InstanceHolder.getInstance().statsClient;
            // key/value pairs
            String[] params = {"", pkg};
            StatsClient.Sender sender = statsClient.sender;
            if (sender.enabled) {
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i <= 0; i++) {
                    map.put(params[0], params[1]);
                }
                sender.send("ad_sdk", "", map);
            }
            // Unregister receiver here.
            unregisterReceiver();
            // Cancel install timeout task
            TaskScheduler.cancel(installTimeoutTask);
            // The advert is reported only if a launch succeeded; advertInfo is cleared either way,
            // so a later reinstall is not matched again.
            if (launchTarget(advertInfo)) {
                AdvertReporter.report(advertInfo, 0);
            }
            advertInfo = null;
        }
    } // end of receiver

    public Context context;
    public final InstallTracker installTracker;

    public Pathfinder.InstallProcessor installProcessor;
    public AdvertInfo advertInfo;
    public final PackageAddedReceiver installReceiver;
    /**
     * True while installReceiver is registered; whoever registers it must set this, since
     * unregisterReceiver checks it.
     */
    public boolean monitoring = false;

    public InstallMonitor(Context ctx) {
        context = ctx;
        installReceiver = new PackageAddedReceiver();
        installTracker = new InstallTracker(InstallTracker.DEFAULT);
    }

    /*
     * install timeout
     */
    public Runnable installTimeoutTask = new Runnable() {
        // Runs if no matching install arrives in time; it clears the same state as a match but
        // launches nothing.
        @Override
        public final void run() {
            Logger2.info("ChannelSDK", "installation monitor time out");
            advertInfo = null;
            unregisterReceiver();
        }
    };

    /**
     * Opens marketLink only if some activity can handle it, so a link that resolves to nothing
     * returns false instead of throwing; an empty link or an exception also gives false.
     */
    public final boolean launchMarket(AdvertInfo advertInfo) {
        if (!StringUtils.isEmpty(advertInfo.marketLink)) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(advertInfo.marketLink));
                // NEW_TASK is needed because context need not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                Logger2.error("TAG", "start activity error ", e);
                ExceptionHandler.processFatalException(e);
            }
        }
        return false;
    }

    /**
     * Tries three ways in order and stops at the first that starts an activity: the UCLink deep
     * link, then oldLink, then the launcher page if isAtLeastStartLaunchPage is set. A link that
     * no activity in the target package resolves falls through to the next step.
     */
    public final boolean launchTarget(AdvertInfo advertInfo) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();

            // 1. try to start target app with the deep link
            if (!StringUtils.isEmpty(advertInfo.UCLink)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(advertInfo.UCLink));
                // Restricting the intent to the target package keeps other apps that handle the
                // same URI from receiving it.
                intent.setPackage(advertInfo.getTargetPkgName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    Logger2.info("ChannelSDK", "start target application by DeepLink");
                    context.startActivity(intent);
                    return true;
                }
            }
            // 2. try to start target app with old link
            if (!StringUtils.isEmpty(advertInfo.oldLink)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(advertInfo.oldLink));
                intent.setPackage(advertInfo.getTargetPkgName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> list = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    Logger2.info("ChannelSDK", "start target application by host own link");
                    context.startActivity(intent);
                    return true;
                }
            }
            // 3. start target app with its launcher page
            if (advertInfo.isAtLeastStartLaunchPage) {
                Intent i = pm.getLaunchIntentForPackage(advertInfo.getTargetPkgName());
                if (i != null) {
                    context.startActivity(i);
                    Logger2.info("ChannelSDK", "start target application launcher page");
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as an activity that cannot be started, is logged and passed
            // to the fatal-exception handler, and the method returns false.
            Logger2.error("TAG", "start activity error ", e);
            ExceptionHandler.processFatalException(e);
        }
        return result;
    }

    final void unregisterReceiver() {
        // The flag stops a second call, from the receiver and the timeout task both, from
        // unregistering a receiver that is no longer registered, which Context.unregisterReceiver
        // rejects with an exception.
        if (monitoring) {
            context.unregisterReceiver(installReceiver);
            monitoring = false;
        }
    }
}
