/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core;

import com.uc.channelsdk.activation.export.Bridge;
import com.uc.channelsdk.activation.export.UCLink;

/** Hands a parsed link to the app's listener, if one is set. */
public class ParseNotifier {
    public Bridge.UCLinkParseListener listener;

    public void notify(UCLink link) {
        if (listener != null && link != null) {
            listener.onParseFinish(link);
        }
    }
}
