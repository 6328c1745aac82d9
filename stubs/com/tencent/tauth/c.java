/* Stand-in for the QQ open SDK (Tencent, a sign-in and share service, not rebuilt here): answers as QQ does when the user confirms. See README, "Stand-ins". */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.cyrano.socialsdk.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ counts as installed when the package manager lists com.tencent.mobileqq. A request waits for QQ's
 * answer under its request code; QQ answers (after the user confirms) with an activity result that
 * b(int, int, Intent, b) turns into a call on the waiting listener: sign-in gives openid and
 * access_token, a share gives ret 0.
 */
public class c {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE_QQ = 10103;
    private static final int REQUEST_SHARE_QZONE = 10104;
    private static final String KEY_RESPONSE = "key_response";

    /** Listeners waiting for QQ's answer, by request code. */
    private static final SparseArray<b> waiting = new SparseArray<b>();

    /** What the user does in QQ at the next request (a run may set it): RESULT_OK confirms, RESULT_CANCELED backs out. */
    public static int nextUserChoice = Activity.RESULT_OK;

    private final String appId;
    private final Context context;

    private c(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static c a(String appId, Context context) {
        return new c(appId, context);
    }

    /** Sign in. */
    public void b(Activity activity, String scope, b listener) {
        // The activity and scope are unused: unlike the SDK, which opens QQ for the user, the
        // answer is built right here.
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", UUID.nameUUIDFromBytes((appId + ":" + context.getPackageName()).getBytes()).toString().replace("-", "").toUpperCase());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request(REQUEST_LOGIN, answer, listener);
    }

    /** Share to a QQ chat. */
    public void a(Activity activity, Bundle params, b listener) {
        // The share params and activity are ignored; nothing is sent to QQ and the answer is a
        // bare ret 0.
        request(REQUEST_SHARE_QQ, shareAnswer(), listener);
    }

    /** Share to QZone. */
    public void d(Activity activity, Bundle params, b listener) {
        request(REQUEST_SHARE_QZONE, shareAnswer(), listener);
    }

    /**
     * Handles QQ's activity result for a request: the given listener, or else the one waiting under
     * the request code, gets the answer. Returns false if the result is not QQ's.
     */
    public static boolean b(int requestCode, int resultCode, Intent data, b listener) {
        b target = waiting.get(requestCode);
        if (target == null && listener == null) {
            return false;
        }
        waiting.remove(requestCode);
        if (listener != null) {
            target = listener;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(data.getStringExtra(KEY_RESPONSE));
            int ret = json.optInt("ret", -1);
            if (ret == 0) {
                target.A(json);
            } else {
                target.a(new d(ret, json.optString("msg"), data.getStringExtra(KEY_RESPONSE)));
            }
        } catch (Exception e) {
            target.a(new d(-4, "bad response", e.getMessage()));
        }
        return true;
    }

    private JSONObject shareAnswer() {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private void request(final int requestCode, JSONObject answer, final b listener) {
        if (!AppUtils.isInstalled(context, "com.tencent.mobileqq")) {
            listener.a(new d(-6, "QQ is not installed", null));
            return;
        }
        waiting.put(requestCode, listener);
        final Intent result = new Intent();
        result.putExtra(KEY_RESPONSE, answer.toString());
        // The result code comes from nextUserChoice and is delivered on the main looper, not from
        // QQ's activity result; the choice goes back to RESULT_OK after each request.
        final int choice = nextUserChoice;
        nextUserChoice = Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                b(requestCode, choice, result, null);
            }
        });
    }
}
