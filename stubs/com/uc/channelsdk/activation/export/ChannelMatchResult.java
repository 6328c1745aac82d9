/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.export;

/** The answer of an activation request. result 100 means the install was matched to a channel. */
public class ChannelMatchResult {
    public static final int RESULT_NOT_MATCHED = 0;

    public int result;
    public String bid;
    public String ch;
    public String btype;
    public int inActiveDays;
    public String cid;
    public long activeTimestamp;
}
