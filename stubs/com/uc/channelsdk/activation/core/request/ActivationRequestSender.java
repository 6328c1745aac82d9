/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uc.channelsdk.activation.core.ActivationGlobals;
import com.uc.channelsdk.activation.core.ParseNotifier;
import com.uc.channelsdk.activation.export.Bridge;
import com.uc.channelsdk.activation.export.ChannelMatchResult;
import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.PreferenceStore;

/**
 * Sends the activation request once per process. The answer is local and plain: code SUCCESS, result
 * RESULT_NOT_MATCHED, bid/ch from the package info the app set, and the active times Bridge keeps. With
 * multi-segment requests it waits until the app says the package info is gathered.
 */
public class ActivationRequestSender {
    private static final long DAY = 24L * 60 * 60 * 1000;

    public ParseNotifier parseNotifier;
    public Bridge.ChannelMatchHandler matchHandler;
    public boolean packageInfoGathered;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ActivationRequestContext pending;
    private boolean sent;

    public ActivationRequestSender(Context context) {
        this.context = context;
    }

    public void onSessionInit(boolean hasLink) {
        sendRequest(pending != null ? pending : new ActivationRequestContext());
    }

    /** false when the request was already sent. */
    public synchronized boolean sendRequest(ActivationRequestContext requestContext) {
        if (sent) {
            return false;
        }
        pending = requestContext;
        if (ActivationGlobals.Holder.getInstance().config.isRequestMultiSegment() && !packageInfoGathered) {
            Logger2.info("ChannelSDK", "activation request waits for package info");
            return true;
        }
        sent = true;
        answer();
        return true;
    }

    public synchronized boolean isWaitingForPackageInfo() {
        return !sent && pending != null && !packageInfoGathered;
    }

    public synchronized void trySend() {
        if (!sent && pending != null) {
            sendRequest(pending);
        }
    }

    private void answer() {
        ActivationGlobals globals = ActivationGlobals.Holder.getInstance();
        PreferenceStore store = PreferenceStore.getInstance(context);
        final ChannelMatchResult result = new ChannelMatchResult();
        result.result = ChannelMatchResult.RESULT_NOT_MATCHED;
        result.bid = globals.getPackageInfo("bid");
        result.ch = globals.getPackageInfo("ch");
        result.btype = "";
        result.cid = "";
        result.activeTimestamp = store.getLong("uclink_current_active_time");
        long last = store.getLong("uclink_last_active_time");
        result.inActiveDays = last > 0 ? (int) ((result.activeTimestamp - last) / DAY) : 0;
        Logger2.info("ChannelSDK", "activation answered locally, link: " + (pending == null ? null : pending.link));
        final Bridge.ChannelMatchHandler handler = matchHandler;
        if (handler != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handler.onReceiveMatchResult(Bridge.ChannelMatchHandler.SUCCESS, result);
                }
            });
        }
    }
}
