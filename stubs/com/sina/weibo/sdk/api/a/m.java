/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrano.socialsdk.util.AppUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.LogUtil;

/** Factory of the share API. Weibo counts as installed when the package manager lists com.sina.weibo. */
public class m {

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static f a(Context context, String appKey) {
        return new ShareApi(context, appKey);
    }

    private static class ShareApi implements f {
        private final Context context;
        private final String appKey;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean ez() {
            return AppUtils.isInstalled(context, "com.sina.weibo");
        }

        @Override
        public boolean a(Activity activity, i request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
            Intent answer = new Intent(activity, activity.getClass());
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_TRANSACTION, request.transaction);
            if (TextUtils.isEmpty(appKey) || !AppUtils.isInstalled(activity, "com.sina.weibo")) {
                answer.putExtra(EXTRA_ERR_CODE, 2);
                answer.putExtra(EXTRA_ERR_MSG, "Weibo is not installed");
            } else {
                if (TextUtils.isEmpty(token) && listener != null) {
                    Bundle values = SsoHandler.tokenBundle(activity, appKey);
                    listener.onComplete(values);
                }
                answer.putExtra(EXTRA_ERR_CODE, 0);
            }
            LogUtil.d("share answered: " + answer.getIntExtra(EXTRA_ERR_CODE, 2));
            activity.startActivity(answer);
            return true;
        }

        @Override
        public boolean a(Intent intent, e.a handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            h resp = new h();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.a(resp);
            return true;
        }
    }
}
