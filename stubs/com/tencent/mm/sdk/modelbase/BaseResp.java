/* Stand-in for the WeChat open SDK (a sign-in and share service, not rebuilt here): answers as WeChat does when the user confirms. See README, "Stand-ins". */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer, handed to IWXAPIEventHandler.onResp. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /**
     * The SDK defines more codes than these two.
     */
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
    }
}
