/* Stand-in for the WeChat open SDK (a sign-in and share service, not rebuilt here): answers as WeChat does when the user confirms. See README, "Stand-ins". */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
