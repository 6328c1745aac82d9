/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.api.a;

/** Weibo's answer to a request: 0 ok, 1 cancelled, 2 failed. */
public abstract class c {
    public int errCode;
    public String errMsg;
    public String transaction;
}
