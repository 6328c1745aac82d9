/* Stand-in for the WeChat open SDK (a sign-in and share service, not rebuilt here): answers as WeChat does when the user confirms. See README, "Stand-ins". */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cyrano.socialsdk.util.AppUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * WeChat counts as installed when the package manager lists com.tencent.mm. On sendReq the user is
 * taken to confirm: WeChat then starts the app's &lt;package&gt;.wxapi.WXEntryActivity with its
 * answer (a sign-in code, or a successful share), which the activity hands to handleIntent.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_resp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";

    /**
     * checkSignature is ignored here, whereas the WeChat SDK uses it to check the installed
     * WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return AppUtils.isInstalled(context, "com.tencent.mm");
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || appId == null || appId.length() == 0
                    || !AppUtils.isInstalled(context, "com.tencent.mm")) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            // The entry is an activity-alias: Android starts the activity it names.
            ResolveInfo entry = context.getPackageManager().resolveActivity(answer, 0);
            if (entry != null && entry.activityInfo.targetActivity != null) {
                answer.setClassName(pkg, entry.activityInfo.targetActivity);
            }
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_TYPE, "auth");
                // The sign-in code is a fresh random string made here, not one issued by WeChat.
                answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            } else {
                answer.putExtra(EXTRA_TYPE, "message");
            }
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getStringExtra(EXTRA_TYPE) == null) {
                return false;
            }
            BaseResp resp;
            if ("auth".equals(intent.getStringExtra(EXTRA_TYPE))) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                resp = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
