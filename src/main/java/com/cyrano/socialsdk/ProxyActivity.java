/*
 * Hosts one third-party login or share per launch. startLogin or startShare puts a CALL_TYPE
 * string, plus a SocialScene for shares, into the intent. onCreate then dispatches on that string
 * to the matching WeChat, Weibo, QQ or Alipay helper, passing the activity and loginCallback or
 * shareCallback. Those callbacks publish the result on EventBus and then finish the activity.
 * Results that return through the activity are routed by mType: onActivityResult handles Weibo
 * login and QQ, while onNewIntent, onResume and a() handle the Weibo share. A touch or an unknown
 * type simply finishes the activity.
 */
package com.cyrano.socialsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.cyrano.socialsdk.alipay.AlipayLoginHelper;
import com.cyrano.socialsdk.event.EventBus;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.event.ShareResult;
import com.cyrano.socialsdk.qq.QqLogin;
import com.cyrano.socialsdk.qq.QqShare;
import com.cyrano.socialsdk.util.Logger2;
import com.cyrano.socialsdk.weibo.WeiboLogin;
import com.cyrano.socialsdk.weibo.WeiboShare;
import com.cyrano.socialsdk.wechat.WeChatLogin;
import com.cyrano.socialsdk.wechat.WeChatShare;
import com.sina.weibo.sdk.api.a.c;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.h;

public class ProxyActivity extends Activity implements e.a {

    /**
     * The CALL_TYPE from the launching intent. It is null when the extra is absent, and that case
     * reaches the final finish() in onCreate.
     */
    private String mType;
    /**
     * Set on the first onPause and never cleared. Together with newIntentReceived, it lets
     * onResume tell a return from the share screen apart from the first resume.
     */
    private boolean paused;
    /**
     * Set only for share_weibo, when a new intent arrives.
     */
    private boolean newIntentReceived;

    /**
     * Both callbacks dispatch the result before finishing, so listeners get it even as the
     * activity closes. Results may come on the worker thread, so finish is posted to the UI thread.
     */
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginResult(LoginResult result) {
            EventBus.getInstance().dispatchLoginResult(result);
            runOnUiThread(finisher);
        }
    };

    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onShareResult(ShareResult result) {
            EventBus.getInstance().dispatchShareResult(result);
            runOnUiThread(finisher);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mType = intent.getStringExtra("CALL_TYPE");
            // Each comparison starts with the literal, so a null mType matches no branch and
            // finishes without throwing.
            if ("wechat".equals(mType)) {
                WeChatLogin.login(this, loginCallback);
            } else if ("weibo".equals(mType)) {
                WeiboLogin.login(this, loginCallback);
            } else if ("qq".equals(mType)) {
                QqLogin.login(this, loginCallback);
            } else if ("alipay_fast_login".equals(mType)) {
                AlipayLoginHelper.requestAlipayAuthInfo(this, loginCallback);
            } else if ("share_weibo".equals(mType)) {
                // SOCIAL_SCENE is null when the activity was started through startLogin() instead of
                // startShare().
                SocialScene scene = intent.getParcelableExtra("SOCIAL_SCENE");
                // The Weibo share is the only share that gets no callback here. Its outcome
                // reaches shareCallback through a(), called from onResume or written for the
                // intent handled in onNewIntent.
                WeiboShare.share(this, scene);
            } else if ("share_wechat".equals(mType)) {
                SocialScene scene = intent.getParcelableExtra("SOCIAL_SCENE");
                WeChatShare.shareToWeChat(this, scene, shareCallback);
            } else if ("share_wechat_timeline".equals(mType)) {
                SocialScene scene = intent.getParcelableExtra("SOCIAL_SCENE");
                WeChatShare.shareToTimeline(this, scene, shareCallback);
            } else if ("share_qq".equals(mType)) {
                SocialScene scene = intent.getParcelableExtra("SOCIAL_SCENE");
                QqShare.shareToQq(this, scene, shareCallback);
            }  else if ("share_qq_zone".equals(mType)) {
                SocialScene scene = intent.getParcelableExtra("SOCIAL_SCENE");
                QqShare.shareToQzone(this, scene, shareCallback);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("share_weibo".equals(mType)) {
            // For example, the activity pauses as the share screen opens. If it then resumes with
            // paused true and no onNewIntent in between, the outcome is reported as code 1 with
            // the draft message.
            if (!newIntentReceived && paused) {
                h res = new h();
                res.errCode = 1;
                res.errMsg = "save the draft";
                a(res);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("onNewIntent was called");
        if ("share_weibo".equals(mType)) {
            // Marking this before handling stops onResume from adding its own result, because
            // Android calls onNewIntent before onResume.
            newIntentReceived = true;
            WeiboShare.handleShareIntent(intent, this);
        }
    }

    @Override
    public void a(c response) {
        Logger2.debug("onResponse was called:" + response.errCode + "#" + response.errMsg);
        // Codes 0 and 1 become ShareResult codes 0 and 1, and any other code carries errMsg as an
        // exception.
        if (response.errCode == 0) {
            if (shareCallback != null) {
                shareCallback.onShareResult(new ShareResult("share_weibo", 0));
            }
        } else if (response.errCode == 1) {
            if (shareCallback != null) {
                shareCallback.onShareResult(new ShareResult("share_weibo", 1));
            }
        } else {
            if (shareCallback != null) {
                shareCallback.onShareResult(new ShareResult("share_weibo", response.errCode, new Exception(response.errMsg)));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("onActivityResult was called");
        // Only the weibo login and the qq login and shares receive activity results.
        if ("weibo".equals(mType)) {
            WeiboLogin.onActivityResult(requestCode, resultCode, data);
        } else if ("qq".equals(mType) || "share_qq".equals(mType) || "share_qq_zone".equals(mType)) {
            QqLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug("onTouchEvent was called");
        // Any touch that reaches the activity finishes it, and this class then sends no login or
        // share result.
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.debug("finish was called");
        // (0, 0) turns off the exit animation, matching the enter transition that startLogin()
        // overrides.
        overridePendingTransition(0, 0);
    }

    public static void startLogin(Context context, String type) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra("CALL_TYPE", type);
        context.startActivity(intent);
        // Only an Activity context can override its transition. From other contexts, the default
        // animation plays.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startShare(Context context, String type, SocialScene scene) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra("CALL_TYPE", type);
        intent.putExtra("SOCIAL_SCENE", scene);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Implemented here by loginCallback. SdkCore.loginWithThirdParty also accepts it and calls it
     * from its worker thread.
     */
    public interface LoginCallback {
        void onLoginResult(LoginResult result);
    }

    /**
     * Implemented here by shareCallback, which a() also calls for Weibo share outcomes.
     */
    public interface ShareCallback {
        void onShareResult(ShareResult result);
    }

}
