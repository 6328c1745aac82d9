/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core.request;

import com.uc.channelsdk.activation.export.UCLink;

/** What the activation request reports: the session's link, if any. */
public class ActivationRequestContext {
    public UCLink link;
}
