/*
 * Receives WeChat's result callbacks. onCreate and onNewIntent pass the launching intent to
 * WeChatApi.handleIntent, which calls back into onReq or onResp on this activity. onResp sends
 * auth responses to WeChatLogin and share responses to WeChatShare, then finishes. finish always
 * turns off the exit animation, so the activity never visibly appears.
 */
package com.cyrano.socialsdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrano.socialsdk.util.Logger2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing reaches onResp (which finishes) when the api is gone, e.g. after a process restart
        if (!WeChatApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent must come first so that getIntent returns the new intent rather than the one
        // the activity was created with.
        setIntent(intent);
        WeChatApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger2.debug("onReq was called");
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger2.debug("onResp was called");

        if (resp instanceof SendAuth.Resp) {
            WeChatLogin.onAuthResponse((SendAuth.Resp) resp);
        } else if (resp instanceof SendMessageToWX.Resp) {
            WeChatShare.onShareResponse((SendMessageToWX.Resp) resp);
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // 隐藏默认转场动画
        overridePendingTransition(0, 0);
    }
}
