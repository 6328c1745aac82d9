/*
 * Robolectric tests cover sign-in through the Weex login module and sharing through the Weex share
 * module and the question page's menu, each starting from a fresh MainActivity launch. The @Before
 * method launches the app and takes the event recorder, and @After logs out so that no tokens
 * carry over into the next test. install adds the platform apps to the shadow package manager;
 * without them the modules report missing-app codes or toasts. module opens a Weex page and
 * returns the module registered under the given name, whose callbacks write into AppRun.Answers,
 * and the tests read those answers after run.settle.
 */
package com.cyrano.zaozao.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.router.PageRouter;
import com.cyrano.socialsdk.wechat.WXCallbackActivity;
import com.cyrano.socialsdk.wechat.WeChatApi;
import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.AppRun.Answers;
import com.cyrano.zaozao.MainActivity;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing (Weex share module and the share sheet) and sign-in (Weex login module), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Package names of the four platform apps; tests that need every way to succeed install all of
     * them.
     */
    private static final String[] PLATFORMS = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.eg.android.AlipayGphone"};

    private AppRun run;
    private AppRun.Events events;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void start() {
        run = new AppRun();
        // The launch must land on MainActivity, which every later check of run.top() compares
        // against.
        assertTrue(run.launch(null) instanceof MainActivity);
        events = AppRun.events();
    }

    @After
    public void stop() {
        UserManager.logout();
        run.settle(300);
    }

    // ---------------- sign-in ----------------

    @Test
    public void signInEachWayThenLogout() throws Exception {
        install(PLATFORMS);
        LoginModule login = module("login", "Login");
        // The order matches the branches below; "uc" appears twice, first for the phone code and
        // then for the password.
        String[] ways = {"wechat", "weibo", "qq", "alipay_fast_login", "uc", "uc"};
        for (int i = 0; i < ways.length; i++) {
            Answers answer = new Answers();
            // Clearing the events each round means last(1) can only find an event from this
            // sign-in.
            events.got.clear();
            if (i == 0) {
                login.loginWechat(answer);
            } else if (i == 1) {
                login.loginWeibo(answer);
            } else if (i == 2) {
                login.loginQq(answer);
            } else if (i == 3) {
                login.loginAlipay(answer);
            } else if (i == 4) {
                Answers sms = new Answers();
                // The phone login needs a code, so one is requested first and its own answer must
                // report sms_code with result 1.
                login.sendSmsCode("13800000000", sms);
                run.settle(1000);
                assertEquals("sms_code", sms.only().get("type"));
                assertEquals("1", sms.only().get("result"));
                login.loginByPhone("13800000000", "1234", answer);
            } else {
                login.loginByPassword("zaoyou", "secret", answer);
            }
            run.settle(2500);
            assertEquals(ways[i], answer.only().get("type"));
            assertEquals(ways[i], "1", answer.only().get("result"));
            // Tokens are stored on the device, and the server maps the stored token to a ucid.
            assertTrue(ways[i], UserManager.hasTokens());
            assertNotNull(ways[i], AppRun.server.ucidOf(UserManager.getToken()));
            assertNotNull(ways[i] + events, events.last(1));
            assertTrue(run.top() instanceof MainActivity);
        }
        boolean routed = false;
        // Goes through every activity the run recorded, because WXCallbackActivity had already
        // closed by the time the loop ends.
        for (int i = 0; i < run.activities.size(); i++) {
            routed |= run.activities.get(i).get() instanceof WXCallbackActivity;
        }
        assertTrue("WeChat answered through its callback activity", routed);

        String token = UserManager.getToken();
        events.got.clear();
        Answers out = new Answers();
        login.logout(out);
        run.settle(1000);
        assertEquals("1", out.only().get("result"));
        assertFalse(UserManager.hasTokens());
        assertNotNull(events.last(2));
        // After logout the server no longer maps the old token to a user.
        assertNull("the passport forgot the session", AppRun.server.ucidOf(token));
    }

    @Test
    public void failedOrCancelledSignInIsReportedAndLeavesUserSignedOut() throws Exception {
        LoginModule login = module("login", "Login");
        // WeChat missing: code -1, nothing opens.
        Answers wechat = new Answers();
        login.loginWechat(wechat);
        run.settle(1000);
        assertEquals("0", wechat.only().get("result"));
        assertEquals("-1", wechat.only().get("code"));

        // Alipay missing: the platform's error reaches the page and the proxy closes.
        Answers alipay = new Answers();
        login.loginAlipay(alipay);
        run.settle(2500);
        assertEquals("0", alipay.only().get("result"));
        assertEquals("4000", alipay.only().get("code"));
        assertTrue(run.top() instanceof MainActivity);

        // The passport fails Alipay's auth-info request: its HTTP status reaches the page and the proxy closes.
        AppRun.server.failNext("/login/getThirdPartyFastLoginAuthInfo", 1);
        Answers alipayDown = new Answers();
        login.loginAlipay(alipayDown);
        run.settle(2500);
        assertEquals("0", alipayDown.only().get("result"));
        assertEquals("500", alipayDown.only().get("code"));
        assertTrue(run.top() instanceof MainActivity);

        // WeChat answers after the process was restarted (no api yet): the callback activity closes.
        Field api = WeChatApi.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        RuntimeEnvironment.getApplication().startActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.cyrano.zaozao.wxapi.WXEntryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run.settle(1000);
        assertTrue(run.top() instanceof MainActivity);

        // The user cancels in QQ.
        install("com.tencent.mobileqq");
        Answers qq = new Answers();
        com.tencent.tauth.c.nextUserChoice = Activity.RESULT_CANCELED;
        login.loginQq(qq);
        run.settle(1500);
        assertEquals("0", qq.only().get("result"));
        assertEquals("1", qq.only().get("code"));
        assertTrue(run.top() instanceof MainActivity);

        // None of the failed or cancelled attempts left tokens behind or recorded a sign-in event.
        assertFalse(UserManager.hasTokens());
        assertNull(events.last(1));
    }

    // ---------------- sharing ----------------

    @Test
    public void weexShareSheetSharesToEachPlatformAndTellsOnce() throws Exception {
        install(PLATFORMS);
        ShareModule share = module("share", "About");
        // The button names serve as assertion messages, in the same order as ids.
        String[] buttons = {"wechat", "wechatTimeline", "weibo", "qq"};
        int[] ids = {R.id.wechat, R.id.wechatTimeline, R.id.weibo, R.id.qq};
        for (int i = 0; i < ids.length; i++) {
            // The sheet is requested twice with the same data, yet each press must add exactly one
            // toast.
            share.share(json("https://qa.example/s?id=1", "https://qa.example/s?id=1", "https://qa.example/s?id=1", "https://qa.example/s?id=1"));
            share.share(json("https://qa.example/s?id=1", "https://qa.example/s?id=1", "https://qa.example/s?id=1", "https://qa.example/s?id=1"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertEquals("分享给朋友", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
            int toasts = ShadowToast.shownToastCount();
            sheet.findViewById(ids[i]).performClick();
            // The sheet closes as soon as a button is pressed, before the platform answers.
            assertFalse(sheet.isShowing());
            run.settle(3000);
            assertEquals(buttons[i], toasts + 1, ShadowToast.shownToastCount());
            assertEquals(buttons[i], "分享成功", AppRun.toast());
            assertTrue(run.top() instanceof MainActivity);
        }

        // Only the clip text is set; the link button copies it with "&from=url" appended.
        share.share(json("", "", "", "https://qa.example/s?id=2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://qa.example/s?id=2&from=url", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals("已复制链接到剪切板", AppRun.toast());
    }

    @Test
    public void shareSheetHidesEmptyLinksTellsMissingAppAndFailure() throws Exception {
        ShareModule share = module("share", "About");
        // Only the wechat link is set and the clip is null, so both WeChat buttons show while
        // Weibo, QQ and link are gone.
        share.share(json("", "https://qa.example/s?id=3", "", null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.wechat).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.wechatTimeline).getVisibility());
        for (int id : new int[]{R.id.weibo, R.id.qq, R.id.link}) {
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        }
        // WeChat is not installed, so pressing the button gives the missing-app toast and leaves
        // no activity open.
        sheet.findViewById(R.id.wechat).performClick();
        run.settle(1000);
        assertEquals("未安装此应用", AppRun.toast());
        assertTrue(run.top() instanceof MainActivity);

        // Weibo missing (an error) and a share cancelled in QQ: one failure toast each, the proxy closes.
        install("com.tencent.mobileqq");
        for (int id : new int[]{R.id.weibo, R.id.qq}) {
            share.share(json("https://qa.example/s?id=3", "", "https://qa.example/s?id=3", ""));
            int toasts = ShadowToast.shownToastCount();
            com.tencent.tauth.c.nextUserChoice = Activity.RESULT_CANCELED;
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            run.settle(2500);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("分享失败", AppRun.toast());
            assertTrue(run.top() instanceof MainActivity);
        }
        // The choice is static, so it is set back to RESULT_OK so later QQ steps succeed.
        com.tencent.tauth.c.nextUserChoice = Activity.RESULT_OK;
    }

    @Test
    public void shareProgressTicksStepsAndReopensTheSheet() throws Exception {
        ShareModule share = module("share", "About");
        JSONObject json = json("https://qa.example/s?id=4", "", "", "");
        // With times set to 1, the first step shows the finished icon.
        json.put("times", 1);
        share.shareProgress(json);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.share_icon_ok, Shadows.shadowOf(((android.widget.ImageView) progress.findViewById(R.id.step1)).getDrawable()).getCreatedFromResId());
        // Pressing share on the progress dialog opens a new share sheet; the weibo link is set, so
        // its button shows.
        progress.findViewById(R.id.share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != progress && sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weibo).getVisibility());
    }

    @Test
    public void questionMenuSharesTheQuestion() throws Exception {
        install(PLATFORMS);
        Bundle args = new Bundle();
        args.putString("id", "101");
        PageRouter.getInstance().openWithBundle("ProblemPage", args);
        run.settle(2500);
        AppRun.topPage(run.top()).findViewById(R.id.iv_menu).performClick();
        // The share item sits in the menu's popup window, not in the page's own views.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("分享凿答", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        // The question's sheet hides the QQ button even though QQ is installed.
        assertEquals(View.GONE, sheet.findViewById(R.id.qq).getVisibility());
        int toasts = ShadowToast.shownToastCount();
        sheet.findViewById(R.id.wechatTimeline).performClick();
        run.settle(2500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("分享成功", AppRun.toast());
    }

    // ---------------- the host's part ----------------

    /** Installs platform apps in the package manager, as a device that has them. */
    private static void install(String... packages) {
        for (String name : packages) {
            // applicationInfo carries the same package name, so the app looks installed to lookups
            // by package name.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Opens the Weex page and makes the registered module for its instance, as the Weex engine would. */
    private <T extends WXModule> T module(String name, String page) throws Exception {
        PageRouter.getInstance().open(page);
        run.settle(1500);
        T module = AppRun.module(run.top(), name);
        // A module made this way is already bound to the page's Weex instance.
        assertNotNull(module.mWXSDKInstance);
        return module;
    }

    /**
     * The arguments are the links for weibo, wechat and qq, then the clip text; title and dialog
     * title are fixed, and description and thumb are left empty.
     */
    private static JSONObject json(String weibo, String wechat, String qq, String clip) {
        JSONObject json = new JSONObject();
        json.put("title", "凿凿问题");
        json.put("desc", "");
        json.put("thumb", "");
        json.put("weibo", weibo);
        json.put("wechat", wechat);
        json.put("qq", qq);
        json.put("cliptext", clip);
        json.put("dialog_title", "分享给朋友");
        json.put("dialog_desc", "");
        return json;
    }
}
