/*
 * Hosts Weex bundles for many screens, picked by bundleName, and adds each rendered view to the
 * container of R.layout.weex_page. onCreate reads one query parameter from bundleUrl into
 * pageParam, chosen per bundle; onResume later sends that value as an analytics parameter or uses
 * it to pick an event name. For "Chat", the page posts event 10 on create and event 11 on destroy,
 * both with the chat id, and keeps the screen on between them. For "Login", each resume may show a
 * privacy agreement dialog, and the "first login" preference decides when it stops appearing. The
 * page listens on the EventBus from onCreate to onDestroy, for "favourite" forwarding and for
 * clearing that preference.
 */
package com.cyrano.zaozao.page;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.dialog.ButtonClickListener;
import com.cyrano.client.dialog.CommonDialog;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.bundle.BundleManager;
import com.cyrano.client.weex.page.WeexPage;
import com.cyrano.zaozao.R;
import com.prilazo.fastpager.transformer.BasePageTransformer;
import com.prilazo.jsbridge.WebViewBridge;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * A Weex host for general pages: it does per-bundle setup in onCreate, picks an analytics event in
 * onResume, and reacts to EventBus events for favourites and login.
 */
public class ZaoWeexActivity extends WeexPage implements EventListener {

    private ViewGroup container;

    /**
     * Holds the latest dialog so that a later resume does not open a second one while it is still
     * showing; each new dialog replaces the one held here.
     */
    private CommonDialog agreementDialog;

    /**
     * Holds the query value read in onCreate: the topic id, chat id, list "type" or "isFans"
     * value. It stays null for other bundles or when the key is absent.
     */
    private String pageParam;

    @Override
    public BasePageTransformer getFastPager() {
        // Only this bundle drops the transformer; all others use the superclass result.
        if ("ZaoTalkAppointmentInfo".equals(bundleName)) {
            return null;
        }

        return super.getFastPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_page);
        container = findViewById(R.id.container);
        // Registered before any event is posted below, so this page is already listening when
        // event 10 goes out.
        EventBus.getInstance().addListener(this);
        if ("TopicDetail".equals(bundleName)) {
            // Uri.getQueryParameter returns null when the key is absent; the feed opens it with "id".
            pageParam = Uri.parse(bundleUrl).getQueryParameter("subject_id");
            // Worked example: for a URL ending in "?id=42", subject_id is null, so pageParam
            // becomes "42".
            if (pageParam == null) pageParam = Uri.parse(bundleUrl).getQueryParameter("id");
        } else if ("Chat".equals(bundleName)) {
            pageParam = Uri.parse(bundleUrl).getQueryParameter("id");
            //通知聊天页面已创建
            EventBus.getInstance().postEvent(new Event(10, pageParam));
            // The screen stays on while a chat is open; onDestroy clears the flag.
            container.setKeepScreenOn(true);
        } else if ("ZaoTalkTopicDetail".equals(bundleName)) {
            pageParam = Uri.parse(bundleUrl).getQueryParameter("id");
        } else if ("MyList".equals(bundleName)) {
            // A raw string that onResume compares with "0" to "3".
            pageParam = Uri.parse(bundleUrl).getQueryParameter("type");
        } else if ("FollowList".equals(bundleName)) {
            // onResume compares it with "0" (following) and "1" (fans).
            pageParam = Uri.parse(bundleUrl).getQueryParameter("isFans");
        }
    }

    /**
     * Runs on every resume of the Login page. It shows the dialog only while "first login" is
     * unset or true and no earlier one is still showing. The flag is cleared only by onEvent code
     * 1, not by pressing agree, so the dialog comes back on each resume until that event arrives.
     */
    private void showPrivacyDialog() {
        // Defaults to true, so a device that never stored the key counts as a first login.
        boolean isFirstTime = PreferenceStore.getInstance().getBoolean("first login", true);

        // Both conditions must hold: the flag is still true, and no dialog is held or the held one
        // is hidden.
        if (isFirstTime && (agreementDialog == null || !agreementDialog.isShowing())) {

            StringBuilder builder = new StringBuilder();
            // Builds an inline-styled HTML paragraph. Each of the two underlined links has an
            // onclick that calls JsBridge with "openWeb" and a URL, the same name as the bridge
            // method below.
            builder.append("<p style=\"")
                    .append("font-family:PingFangSC-Regular;font-size:15px;color:#2c2e31;letter-spacing:1px;line-height:25px;padding:0 18px;")
                    .append("\">");
            builder.append("1.您在使用本产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号、位置等信息）。").append("<br/>");
            builder.append("2.您可以对上述信息进行访问、更正、删除以及撤回同意等。").append("<br/>");
            builder.append("3.未经您的再次允许，我们不会将上述信息用于您未授权的其他用户或目的。").append("<br/>");
            builder.append("【注意】您点击同意即表示您已阅读并同意我们的");
            builder.append("《<span ")
                    .append("style=\"")
                    .append("text-decoration:underline;")
                    .append("\"")
                    .append(" onclick=\"")
                    .append("JsBridge.call('openWeb','https://portal.example/protocol/info?id=2')")
                    .append("\">用户协议</span>》")
                    .append("与");
            builder.append("《<span ")
                    .append("style=\"")
                    .append("text-decoration:underline;")
                    .append("\"")
                    .append(" onclick=\"")
                    .append("JsBridge.call('openWeb','https://portal.example/protocol/info?id=1')")
                    .append("\">隐私协议</span>》")
                    .append("</p>");

            agreementDialog = CommonDialog.create(getContext());

            agreementDialog.setTitle("凿凿说明");
            agreementDialog.loadWebContent(builder.toString(), new WebViewBridge() {
                // Android exposes a bridge method to WebView JavaScript only when it carries this
                // annotation. The method closes the dialog first, then opens WebPage with the
                // clicked URL.
                @JavascriptInterface
                public void openWeb(String id, String url) {
                    agreementDialog.dismiss();
                    Bundle arg = new Bundle();
                    arg.putString("url", url);
                    ZaoWeexActivity.this.openPage(WebPage.class, arg);
                }
            });

            // Back presses and outside touches cannot dismiss the dialog, so the user has to
            // choose one of the two buttons.
            agreementDialog.setCancelable(false);
            // Agreeing only dismisses the dialog and leaves the preference unchanged.
            agreementDialog.setConfirmButton("同意", new ButtonClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });

            // Declining dismisses the dialog and closes this page.
            agreementDialog.setCancelButton("不同意", new ButtonClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    ZaoWeexActivity.this.closePage();
                }
            });

            // The show call is posted to the UI thread 100 ms later instead of running right away.
            // It reads the field when it runs, so it shows whichever dialog is held at that
            // moment.
            ThreadMgr.postDelayed(ThreadMgr.Type.UI, new Runnable() {
                @Override
                public void run() {
                    agreementDialog.show();
                }
            }, 100L);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug("onResume:%s", bundleName);
        // Runs on every resume, including the first, so the bundle is requested each time the page
        // returns.
        BundleManager.getInstance().loadBundle(bundleName, this);
        // Picks one appear event by bundleName. Names not listed record no appear event, but
        // onPause still sends pageDisappear for them.
        if ("SearchResult".equals(bundleName)) {
            //搜索结果页
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Searching");
        } else if ("Settings".equals(bundleName)) {
            //设置
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Edit");
        } else if ("Login".equals(bundleName)) {
            //注册页面

            //首次注册需要询问
            showPrivacyDialog();
            // The dialog is scheduled before the register page's appear event is recorded.
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Register");
        } else if ("TopicDetail".equals(bundleName)) {
            Map<String,String> params = new HashMap<>();
            // pageParam may be null here; HashMap accepts a null value, so the parameter is sent
            // as null and does not throw.
            params.put("subject_id",pageParam);
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_SubjectDetail",params);
        } else if ("About".equals(bundleName)) {
            //关于我们
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_AboutUs");
        } else if ("Auth".equals(bundleName)) {
            //用户认证
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ApplyVerified");
        } else if ("UserSearch".equals(bundleName)) {
            //搜索用户
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_AskInvitation");
        } else if ("Profile".equals(bundleName)) {
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Profile");
        } else if ("Message".equals(bundleName)) {
            //消息通知
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Information");
        } else if ("Chat".equals(bundleName)) {
            //聊天页面
            Map<String,String> params = new HashMap<>();
            // The chat id read from the "id" query parameter is sent under the key "talk_id".
            params.put("talk_id",pageParam);
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalking",params);
        } else if ("ZaoTalkAppointment".equals(bundleName)) {
            //预约
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalkAppointment");
        } else if ("ZaoTalkApply".equals(bundleName)) {
            //申请凿凿
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalkApply");
        } else if ("ZaoTalkAppointmentInfo".equals(bundleName)) {
            //预约单详情
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalkAppointmentInfo");
        } else if ("AuthTagSearch".equals(bundleName)) {
            //用户认证标签
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_TagSearching");
        } else if ("ZaoTalkChatList".equals(bundleName)) {
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalkChatList");
        } else if ("ZaoTalkTopicList".equals(bundleName)) {
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalkTopicList");
        } else if ("ZaoTalkTopicDetail".equals(bundleName)) {
            Map<String,String> params = new HashMap<>();
            // The topic id from the "id" parameter is sent under the same key "id".
            params.put("id",pageParam);
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalkTopicDetail",params);
        }else if("MyList".equals(bundleName)){
            // pageParam holds the raw "type" query value. Values other than "0" to "3", or a missing
            // value, record nothing.
            if("3".equals(pageParam)){
                //我的凿聊列表
                AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_MyTalkList");
            }else if("1".equals(pageParam)){
                //我的提问列表
                AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_MyAskList");
            }else if("0".equals(pageParam)){
                //我的回答列表
                AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_MyAnsList");
            }else if("2".equals(pageParam)){
                //我喜欢的提问列表
                AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_MyLikeList");
            }
        }else if("FollowList".equals(bundleName)){
            // "0" records the followers list and "1" the fans list; any other value records
            // nothing.
            if("0".equals(pageParam)){
                //我的关注列表
                AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_FollowersList");
            }else if("1".equals(pageParam)){
                AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_FansList");
            }
        }else if("ZaoCoin".equals(bundleName)){
           //假币页面
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_MyCoin");
        }else if("ZaoCoinMyTask".equals(bundleName)){
            //假币任务页面
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_CoinTask");
        }else if("ZaoAddress".equals(bundleName)){
            //我的收货地址
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_MyAddress");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.debug("onPause:%s", bundleName);
        // Hides the keyboard before the page goes to the background.
        KeyboardUtils.hideKeyboard(getContext(), getContentView());
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        super.onViewCreated(instance, view);
        // Adds the rendered Weex view to the container found in onCreate.
        container.addView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
        // Undoes the chat setup from onCreate: the screen-on flag is cleared and event 11 is
        // posted with the same chat id as event 10.
        if ("Chat".equals(bundleName)) {
            container.setKeepScreenOn(false);
            //通知聊天页面已销毁
            EventBus.getInstance().postEvent(new Event(11, pageParam));

        }

    }

    @Override
    public void onEvent(Event e) {
        Object object = e.getObject();
        // Code 0 with a Map payload is forwarded as "favourite". Code 1 stores false, so the
        // preference read in showPrivacyDialog returns false from then on. All other codes are
        // ignored.
        if (e.getCode() == 0) {
            if (object instanceof Map) {
                //noinspection unchecked
                fireEvent("favourite", (Map<String, Object>) object);
            }
        } else if (e.getCode() == 1) {
            PreferenceStore.getInstance().setBoolean("first login", false);
        }
    }
}
