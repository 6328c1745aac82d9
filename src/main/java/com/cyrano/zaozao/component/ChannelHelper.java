/*
 * Connects the app to the channel SDK's Bridge. init turns SDK logging on or off with the app's
 * debug flag, runs Bridge.initialize with the app key, and records four package values. start
 * registers the two static callbacks, opens a session from the launching intent and asks the
 * bridge to send the activation request. The calls belong in the order init then start, because
 * start relies on the bridge set up in init. The match callback only logs what the bridge reports,
 * while the link callback turns an open_url action into a page-router navigation.
 */
package com.cyrano.zaozao.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyrano.client.router.PageRouter;
import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.Logger2;
import com.uc.channelsdk.activation.export.ActivationConfig;
import com.uc.channelsdk.activation.export.Bridge;
import com.uc.channelsdk.activation.export.ChannelMatchResult;
import com.uc.channelsdk.activation.export.UCLink;
import com.uc.channelsdk.base.export.ChannelGlobalSetting;
import com.ut.device.UTDevice;

public class ChannelHelper {

    /**
     * Match callback: it logs the return code and every field of the result, or a null notice when
     * no result arrives, and changes no state.
     */
    private static Bridge.ChannelMatchHandler matchHandler = new Bridge.ChannelMatchHandler() {
        @Override
        public void onReceiveMatchResult(int returnCode, ChannelMatchResult matchResult) {
            if (matchResult != null) {
                Logger2.debug(
                        "code:"
                                + returnCode
                                + " result:"
                                + matchResult.result
                                + " bid:"
                                + matchResult.bid
                                + " ch:"
                                + matchResult.ch
                                + " btype:"
                                + matchResult.btype
                                + " inActiveDays:"
                                + matchResult.inActiveDays
                                + "cid:"
                                + matchResult.cid
                                + "activeTimestamp:"
                                + matchResult.activeTimestamp);
            } else {
                Logger2.debug("match result = null --- " + returnCode);
            }
            if (returnCode == 0 && matchResult != null && matchResult.result == 100) {
                // nothing is done with this result yet
            }
        }

    };

    /**
     * Link callback: only an action named open_url that carries a non-empty url parameter leads
     * anywhere, and that url is parsed and handed to PageRouter. A missing action, any other
     * action name or an empty url is ignored.
     */
    private static Bridge.UCLinkParseListener linkParseListener = new Bridge.UCLinkParseListener() {
        @Override
        public void onParseFinish(UCLink ucLink) {
            Logger2.debug("onParseFinish was called:" + ucLink);
            UCLink.Action ucAction = ucLink.getAction();
            if (ucAction != null) {
                String actionName = ucAction.getActionName();
                String url = ucAction.getParameterValue("url");
                if ("open_url".equals(actionName)) {
                    if (!TextUtils.isEmpty(url)) {
                        PageRouter.getInstance().open(Uri.parse(url));
                    }
                }
            }
        }

    };

    /**
     * The four updatePackageInfo calls attach the device utdid, the app version, a fixed bid and
     * the caller's channel after the bridge is initialised, so they are set before start sends
     * anything.
     */
    public static void init(Context context, String appKey, String channel) {
        ChannelGlobalSetting.getInstance().setLogEnable(Logger2.isDebug());
        Bridge.initialize(context, new ActivationConfig(appKey));
        Bridge.getInstance().updatePackageInfo("utdid", UTDevice.getUtdid(context));
        Bridge.getInstance().updatePackageInfo("sver", AppUtils.getVersion(context));
        Bridge.getInstance().updatePackageInfo("bid", "10001");
        Bridge.getInstance().updatePackageInfo("ch", channel);
    }

    public static void start(Intent intent) {
        Logger2.debug("start was called:" + intent);
        // Both callbacks are set before initSession and the activation request, so they are
        // already in place when the bridge reports on this intent.
        Bridge.getInstance().setChannelMatchHandler(matchHandler);
        Bridge.getInstance().setUCLinkParseListener(linkParseListener);
        Bridge.getInstance().initSession(intent);
        // The returned flag is only logged; start reports nothing back to its caller.
        boolean result = Bridge.getInstance().onReadyToSendActivationRequest();
        Logger2.debug("send activation request:%b", result);
    }

}
