/*
 * Static helpers for server-backed prompts and score rewards for the signed-in user.
 * fetchActiveList sets a shared switch from the active-list response, and countDiversion counts
 * calls only while that switch is on, showing a survey dialog when the count reaches ten.
 * addViewQuestionScore keeps each user's distinct viewed question ids in preferences and posts a
 * score request when five have built up. addLoginScore posts a login score when the stored date
 * differs from today. A score success posts event 6 tagged with a type and shows a toast.
 */
package com.cyrano.zaozao.component;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ActivityHelper {

    /**
     * Stays false until fetchActiveList gets a response with a nonzero flag; a failed request
     * turns it off again.
     */
    private static boolean isSwitchOn;

    public static void fetchActiveList() {
        HttpRequest request = new HttpRequest("https://app.example/active/getActiveList");
        RequestExecutor.execute(request, new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse resp) {
                // Reset first, so a response that lacks the flag leaves the switch off, because
                // optInt yields 0 for a missing key.
                isSwitchOn = false;
                if (resp.data.optInt("is_swich") != 0) {
                    isSwitchOn = true;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                isSwitchOn = false;
            }
        });
    }

    public static void countDiversion(Context context) {
        if (isSwitchOn && UserManager.hasTokens()) {
            // The counter is one shared preference key, not one per user, and it stops at 10: a
            // stored 9 becomes 10, the dialog shows and 10 is saved, after which num < 10 fails
            // and the dialog never shows again.
            int num = PreferenceStore.getInstance().getInt("qishi diversion", 0);
            if (num < 10) {
                if (++num == 10) {
                    showSurveyDialog(context);
                }
                PreferenceStore.getInstance().setInt("qishi diversion", num);
            }
        }
    }

    private static void showSurveyDialog(final Context context) {
        // Touching outside does not close the dialog; the analytics event fires on every dismiss,
        // including the one the confirm button causes.
        final CustomDialog dialog = new CustomDialog(context, R.layout.business_dialog)
                .setCancelOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Activity_Display");
            }
        });
        dialog.findViewById(R.id.besure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs after the survey page is opened and also triggers the dismiss
                // listener above.
                PageRouter.getInstance().open(Uri.parse("https://survey.example/survey/AwJN0s8-S"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void addViewQuestionScore(final Context context, String qid) {
        if (!UserManager.hasTokens()) {
            return;
        }
        // A copy: the stored set saved back as the same instance would never be written.
        Set<String> questions = new HashSet<String>(PreferenceStore.getInstance().getStringSet(
                "view_question_count_" + UserManager.getCurrentUser().getUserId(), new HashSet<String>()));
        // add returns false for an id already in the set, so a repeat view neither saves nor sends
        // anything.
        if (questions.add(qid)) {
            // With a,b,c,d stored, viewing e makes five: the POST is sent and the set is cleared
            // right away, whatever the response turns out to be.
            if (questions.size() == 5) {
                HttpRequest request = new HttpRequest("https://app.example/score/addScoreByViewQuestion",
                        HttpRequest.Method.POST);
                RequestExecutor.execute(request, new ResponseListener() {
                    @Override
                    public void onSuccess(ApiResponse resp) {
                        if (resp.status == 0) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("type", "question_view");
                            EventBus.getInstance().postEvent(new Event(6, data));
                            ToastUtil.makeToast(context, "浏览内容+20凿贝").show();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
                questions.clear();
            }
            // Saved whenever a new id was added, either the grown set or the emptied one.
            PreferenceStore.getInstance()
                    .setStringSet("view_question_count_" + UserManager.getCurrentUser().getUserId(), questions);
        }
    }

    public static synchronized void addLoginScore(final Context context) {
        if (!UserManager.hasTokens()) {
            return;
        }
        // Today's date as an eight-digit string in the device's time zone, compared to the last
        // rewarded date.
        final String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        final String last = PreferenceStore.getInstance()
                .getString("last_login_date_" + UserManager.getCurrentUser().getUserId(), "");
        // The empty default means a user with no stored date always gets a request.
        if (!date.equals(last)) {
            HttpRequest request = new HttpRequest("https://app.example/score/addScoreByIndexLogin",
                    HttpRequest.Method.POST);
            RequestExecutor.execute(request, new ResponseListener() {
                @Override
                public void onSuccess(ApiResponse resp) {
                    if (resp.status == 0) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("type", "login");
                        EventBus.getInstance().postEvent(new Event(6, data));
                        ToastUtil.makeToast(context, "登录成功+5凿贝").show();
                        // The date is stored only on status 0, so a failed or rejected request is
                        // tried again on the next call.
                        PreferenceStore.getInstance()
                                .setString("last_login_date_" + UserManager.getCurrentUser().getUserId(), date);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

}
