/* Stand-in for the WeChat open SDK (a sign-in and share service, not rebuilt here): answers as WeChat does when the user confirms. See README, "Stand-ins". */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sign-in: the answer carries a one-time code the app exchanges for a token. */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
