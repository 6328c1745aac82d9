/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** The share API. */
public interface f {
    /** Registers the app with Weibo; false when Weibo is not installed. */
    boolean ez();

    /**
     * Sends a share. Weibo answers by starting the calling activity again with the answer in the
     * intent (the activity hands it to a(Intent, e.a)). With no stored token the user signs in on
     * the way, and the listener gets the token.
     */
    boolean a(Activity activity, i request, AuthInfo authInfo, String token, WeiboAuthListener listener);

    /** Reads Weibo's answer from the intent and hands it to the handler; false if it holds none. */
    boolean a(Intent intent, e.a handler);
}
