/* Stand-in for the WeChat open SDK (a sign-in and share service, not rebuilt here): answers as WeChat does when the user confirms. See README, "Stand-ins". */
package com.tencent.mm.sdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {
    public String transaction;
}
