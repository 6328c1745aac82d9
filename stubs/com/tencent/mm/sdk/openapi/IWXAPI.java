/* Stand-in for the WeChat open SDK (a sign-in and share service, not rebuilt here): answers as WeChat does when the user confirms. See README, "Stand-ins". */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only these three calls exist here; the SDK's IWXAPI has more, such as isWXAppInstalled.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** False when WeChat is not installed; else WeChat answers later through the app's entry activity. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent and hands it to the handler; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
