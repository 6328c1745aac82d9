/*
 * Exposes the activation SDK to the host app as a singleton built by initialize. initialize writes
 * the context, app key and config into global holders and starts statistics, then creates one
 * Bridge that owns a package-info collector and an ActivationSession sharing it. Intents go
 * through initSession or parseUCLink to the session's link parser, and the session's request
 * sender sends the activation request either automatically or when the host asks, depending on the
 * config. The listener and handler setters need initialize to have run first.
 */
package com.uc.channelsdk.activation.export;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.uc.channelsdk.activation.core.ActivationGlobals;
import com.uc.channelsdk.activation.core.ActivationSession;
import com.uc.channelsdk.activation.core.packageinfo.ActivityLifecycleTracker;
import com.uc.channelsdk.activation.core.packageinfo.PackageInfoCollector;
import com.uc.channelsdk.activation.core.request.ActivationRequestSender;
import com.uc.channelsdk.base.business.SdkContext;
import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.PreferenceStore;
import com.uc.channelsdk.base.util.StringUtils;
import com.uc.channelsdk.base.export.AbsManager;
import com.uc.channelsdk.base.export.ChannelGlobalSetting;

import java.util.List;

public class Bridge extends AbsManager {

    public interface UCLinkParseListener {
        void onParseFinish(final UCLink uc);
    }

    /**
     * Callback for server match results; the type argument is one of the codes below, SUCCESS or
     * an error kind.
     */
    public abstract static class ChannelMatchHandler {
        public static final int SUCCESS = 0;
        public static final int NET_WORK_ERROR = 1;
        public static final int PARSE_ERROR = 2;
        public static final int COLLECT_DEVICE_INFO_ERROR = 3;
        public abstract void onReceiveMatchResult(int type, final ChannelMatchResult response);
    }

    public interface PackageVersionObserver {
        boolean isNewInstall();
        boolean isReplaceInstall();
    }

    private static Bridge instance;

    private PackageInfoCollector collector;
    private ActivationSession session;

    private Bridge(Context ctx) {
        super(ctx);
        collector = new PackageInfoCollector(ctx);
        // The collector is shared with the session and with an activity lifecycle tracker; the
        // Application cast holds because initialize passes getApplicationContext().
        session = new ActivationSession(ctx, collector);
        ((Application) ctx).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(collector));
    }

    public static void initialize(Context ctx, ActivationConfig config) {
        if (ctx == null) {
            throw new NullPointerException("Pathfinder initialize error , Context is null");
        }
        if (config == null) {
            throw new NullPointerException("Pathfinder initialize error , ActivationConfig is null");
        }
        // Globals and statistics are reset on every call, but the Bridge itself and the
        // active-time records are set up only on the first call.
        SdkContext.Holder.getInstance().context = ctx.getApplicationContext();
        SdkContext.Holder.getInstance().appKey = config.getAppKey();
        ActivationGlobals.Holder.getInstance().config = config;
        String serverUrl = ChannelGlobalSetting.getInstance().getServerUrl();
        if (!StringUtils.isEmpty(config.getServerUrl())) {
            serverUrl = config.getServerUrl();
        }
        ActivationGlobals.Holder.getInstance().statsClient.initialize(ctx, config.isEnableStat(), config.getAppKey(), serverUrl);
        if (instance == null) {
            // Rotates the stored times: the value saved as current on the previous start becomes
            // the last active time, and now becomes the current one.
            long lastActiveTime = PreferenceStore.getInstance(ctx).getLong("uclink_current_active_time");
            PreferenceStore.getInstance(ctx).putLong("uclink_current_active_time", System.currentTimeMillis());
            PreferenceStore.getInstance(ctx).putLong("uclink_last_active_time", lastActiveTime);
            instance = new Bridge(ctx.getApplicationContext());
        }
    }

    public static Bridge getInstance() {
        if (instance == null) {
            throw new NullPointerException("Bridge instance is not created yet ,Make sure you have initialised Bridge. [Consider Calling initialize(Context ctx) if you still have issue.]");
        }
        return instance;
    }

    public boolean initSession(Intent intent) {
        if (intent == null) {
            return false;
        }
        // An intent is resolved only once; it is flagged after the first pass.
        if (intent.getBooleanExtra("flag_uclink_resolved", false)) {
            Logger2.warn("ChannelSDK", "intent has be resolved");
            return false;
        }
        // Flagged before parsing, so even a failed parse marks the intent as handled and a second
        // call with it returns false.
        intent.putExtra("flag_uclink_resolved", true);
        boolean result = false;
        UCLink link = session.parseLink(intent, true);
        if (link != null) {
            result = true;
        }
        session.onLinkParsed(result);
        // In automatic mode the sender is told the parse outcome right away; in manual mode, the
        // default, nothing is sent until onReadyToSendActivationRequest.
        if (!ActivationGlobals.Holder.getInstance().config.isActivationRequestManual()) {
            session.requestSender.onSessionInit(result);
        }
        return result;
    }

    /**
     * Parses without the resolved-flag check and without triggering the automatic request; the
     * outcome is still reported to the session, and the result may be null.
     */
    public UCLink parseUCLink(Intent intent) {
        UCLink link = session.parseLink(intent, false);
        session.onLinkParsed(link != null);
        return link;
    }

    /**
     * Returns false without sending when the config is in automatic mode; otherwise returns the
     * sender's result for the session's request context.
     */
    public boolean onReadyToSendActivationRequest() {
        if (ActivationGlobals.Holder.getInstance().config.isActivationRequestManual()) {
            return session.requestSender.sendRequest(session.requestContext);
        }
        Logger2.warn("ChannelSDK", "can't send activation request manually , sdk config not support");
        return false;
    }

    public void setUCLinkParseListener(UCLinkParseListener listener) {
        session.parseNotifier.listener = listener;
        // The sender is given the same notifier object, so callbacks raised from the request path
        // reach the same listener as those from parsing.
        session.requestSender.parseNotifier = session.parseNotifier;
    }

    public void setChannelMatchHandler(ChannelMatchHandler handler) {
        session.requestSender.matchHandler = handler;
    }

    @Override
    public String getPackageInfo(String packageName) {
        return ActivationGlobals.Holder.getInstance().getPackageInfo(packageName);
    }

    @Override
    public void updatePackageInfo(String packageName, String version) {
        ActivationGlobals.Holder.getInstance().updatePackageInfo(packageName, version);
    }

    public void updateServiceInfo(List<ActivationServiceInfo> serviceList) {
        ActivationGlobals.Holder.getInstance().serviceInfos = serviceList;
    }

    /**
     * Acts only in multi-segment mode while the sender is waiting: it marks package info as
     * gathered and retries sending; otherwise the call does nothing.
     */
    public void hasGatheredEnoughPackageInfo() {
        if (ActivationGlobals.Holder.getInstance().config.isRequestMultiSegment()) {
            ActivationRequestSender sender = session.requestSender;
            if (sender.isWaitingForPackageInfo()) {
                sender.packageInfoGathered = true;
                sender.trySend();
            }
        }
    }

    public void setPackageVersionObserver(PackageVersionObserver observer) {
        ActivationGlobals.Holder.getInstance().versionObserver = observer;
    }
}
