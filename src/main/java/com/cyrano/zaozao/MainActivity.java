/*
 * Hosts every in-app page inside a PageContainer and acts as the target for PageRouter navigation,
 * push messages and EventBus events. onCreate sets up push, permissions and Weex modules,
 * registers this activity as router and event listener, opens the home page and starts a
 * date-change receiver. onDestroy undoes those registrations. Router requests arrive as
 * startNativePage, startWeexPage or startWebPage, and each one pushes a page onto the container;
 * back navigation pops it. EventBus codes control the ZTalkCp chat connection, and login score is
 * added on resume, on login events and on date changes.
 */
package com.cyrano.zaozao;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.cyrano.client.config.push.PushCallback;
import com.cyrano.client.config.push.PushHolder;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.router.PageNavigationListener;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.WeexInitializer;
import com.cyrano.client.weex.component.navigator.NavigationListener;
import com.cyrano.zaozao.component.ActivityHelper;
import com.cyrano.zaozao.component.ZTalkCp;
import com.cyrano.zaozao.page.AnswerDetailPage;
import com.cyrano.zaozao.page.AnswerEditPage;
import com.cyrano.zaozao.page.AskPage;
import com.cyrano.zaozao.page.HomePageActivity;
import com.cyrano.zaozao.page.ProblemPage;
import com.cyrano.zaozao.page.ReferenceEditPage;
import com.cyrano.zaozao.page.SimilarAnswerPage;
import com.cyrano.zaozao.page.VidePlacePage;
import com.cyrano.zaozao.page.WebPage;
import com.cyrano.zaozao.page.ZaoWeexActivity;
import com.cyrano.zaozao.video.util.VideoUtils;
import com.cyrano.zaozao.weex.module.AskModule;
import com.cyrano.zaozao.weex.module.BusinessModule;
import com.cyrano.zaozao.weex.module.ConfigModule;
import com.cyrano.zaozao.weex.module.LoginModule;
import com.cyrano.zaozao.weex.module.MessageModule;
import com.cyrano.zaozao.weex.module.PictureModule;
import com.cyrano.zaozao.weex.module.ShareModule;
import com.cyrano.zaozao.weex.module.WslcModule;
import com.cyrano.zaozao.widget.FloatView;
import com.prilazo.fastpager.BaseWebPage;
import com.prilazo.fastpager.PageContainer;
import com.prilazo.rtp.PermissionManager;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements EventListener, PushCallback, PageNavigationListener, NavigationListener, FloatView.FloatClickListener {
    private PageContainer pageContainer;
    private DateChangeReceiver dateChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        VideoUtils.setStatusBarColor(this, R.color.theme_status_bar);
        Logger2.debug("onCreate was called");

        // The push implementation reports URLs and custom messages back here through onOpenUrl and
        // onCustomAction.
        PushHolder.getInstance().getImpl().init();
        PushHolder.getInstance().getImpl().setCallback(this);

        initPageContainer();
        requestPermissions();
        registerWeexModules();

        // The router calls back into this activity through startNativePage, startWeexPage,
        // startWebPage and backPage. onDestroy clears this listener.
        PageRouter.getInstance().setListener(this);
        EventBus.getInstance().addListener(this);
        PageRouter.getInstance().openNativePage("HomePage");//打开首页
        PageRouter.getInstance().startHome();
        FloatView floatView = findViewById(R.id.sm_float);
        floatView.setOnFloatClickListener(this);
        // The float view is handed to ZTalkCp, and a click on it reaches onFloatClick.
        ZTalkCp.getInstance().create(floatView);
        // 日期改变的广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        dateChangeReceiver = new DateChangeReceiver();
        registerReceiver(dateChangeReceiver, filter);
    }

    private void initPageContainer() {
        pageContainer = findViewById(R.id.sm_page);
        pageContainer.setOffscreenPageLimit(2);
    }

    private void requestPermissions() {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.GET_TASKS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE
        };
        PermissionManager.getInstance().requestPermissions(this, permissions);
    }

    private void registerWeexModules() {
        WeexInitializer.registerModule("config", ConfigModule.class);
        WeexInitializer.registerModule("login", LoginModule.class);
        WeexInitializer.registerModule("share", ShareModule.class);
        WeexInitializer.registerModule("message", MessageModule.class);
        WeexInitializer.registerModule("ask", AskModule.class);
        WeexInitializer.registerModule("picture", PictureModule.class);
        WeexInitializer.registerModule("business", BusinessModule.class);
        WeexInitializer.registerModule("wslc", WslcModule.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 清空已保存的 fragment 状态
        outState.putParcelable("android:support:fragments", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageContainer.resume();
        // Login score is also added on login events (code 1) and on date changes.
        ActivityHelper.addLoginScore(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageContainer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageContainer.destroy();
        PageRouter.getInstance().setListener(null);
        EventBus.getInstance().removeListener(this);
        // The receiver is registered once in onCreate, so it is unregistered once here.
        unregisterReceiver(dateChangeReceiver);
        ZTalkCp.getInstance().destory();
    }

    @Override
    public void onNavigate(Uri uri) {
        Logger2.debug("startPage was called:[%s]", uri);
        PageRouter.getInstance().openUri(uri);
    }

    @Override
    public void onCancel() {
        Logger2.debug("finishPage was called");
        PageRouter.getInstance().closeCurrentPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are forwarded, both to the container and, if set, to
        // PictureModule.sCallback.
        if (resultCode == Activity.RESULT_OK) {
            pageContainer.onActivityResult(requestCode, data);
            if (PictureModule.sCallback != null) {
                PictureModule.sCallback.onActivityResult(requestCode, data);
            }
        }
    }

    @Override
    public void startNativePage(String name, Bundle args) {
        Logger2.debug("startNativePage was called, %s", name);

        // name must be non-null. A name that matches no branch opens nothing.
        if (name.equals("HomePage")) {
            // With a tab, every page above index 0 is removed and event 13 carrying the tab is
            // posted, so the existing home page switches tabs instead of a new one opening. args
            // must be non-null here.
            String tab = args.getString("tab");
            if (!TextUtils.isEmpty(tab)) {
                int count = pageContainer.getCount();
                // Removal runs from the top down, e.g. count 4 removes pages 3, 2 and 1 and keeps
                // page 0.
                for (int i = count - 1; i > 0; i--) {
                    BaseWebPage page = pageContainer.getPage(i);
                    pageContainer.removePage(page);
                }

                EventBus.getInstance().postEvent(new Event(13, tab));
            } else {
                pageContainer.startPage(HomePageActivity.class, args);
            }
        } else if (name.equals("ProblemPage")) {
            pageContainer.startPage(ProblemPage.class, args);
        } else if (name.equals("SolutionPage")) {
            pageContainer.startPage(AnswerDetailPage.class, args);
        } else if (name.equals("AskPage")) {
            pageContainer.startPage(AskPage.class, args);
        } else if (name.equals("ReferencePage")) {
            pageContainer.startPage(ReferenceEditPage.class, args);
        } else if (name.equals("EditPage")) {
            pageContainer.startPage(AnswerEditPage.class, args);
        } else if (name.equals("SimilarAnswerPage")) {
            pageContainer.startPage(SimilarAnswerPage.class, args);
        } else if (name.equals("ProblemPage")) {
            pageContainer.startPage(ProblemPage.class, args);
        } else if (name.equals("VidePlace")) {
            pageContainer.startPage(VidePlacePage.class, args);
        }
    }

    @Override
    public void startWeexPage(String bundle, Uri params) {
        Logger2.debug("startWeexPage was called, %s:%s", bundle, params);

        Bundle args = new Bundle();
        args.putString("bundle name", bundle);
        // params must be non-null, and its full string form is passed on to the Weex page.
        args.putString("bundle url", params.toString());
        pageContainer.startPage(ZaoWeexActivity.class, args);
    }

    @Override
    public void startWebPage(Uri params) {
        Logger2.debug("startWebPage was called, %s", params);

        Bundle args = new Bundle();
        args.putString("url", params.toString());
        pageContainer.startPage(WebPage.class, args);
    }

    @Override
    public void backPage() {
        Logger2.debug("backPage was called");
        pageContainer.backPage();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always goes to the container rather than
        // finishing the activity by default.
        pageContainer.backPage();
    }

    @Override
    public void onEvent(Event event) {
        // Code 1 adds login score and opens the chat connection, and code 2 closes it. Codes 10
        // and 11 enter and leave the chat whose id is the event object's string. Other codes are
        // ignored.
        if (event.getCode() == 1) {
            ActivityHelper.addLoginScore(MainActivity.this);
            ZTalkCp.getInstance().openConnection();
        } else if (event.getCode() == 2) {
            ZTalkCp.getInstance().closeConnection();
        } else if (event.getCode() == 10) {
            String id = event.getObject().toString();
            ZTalkCp.getInstance().intoChat(id);
        } else if (event.getCode() == 11) {
            String id = event.getObject().toString();
            ZTalkCp.getInstance().outChat(id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFloatClick() {
        // Opens Chat with a query such as ?id=<orderId>, which needs getOrderInfo to return
        // non-null.
        PageRouter.getInstance().openPage("Chat", Uri.parse("?id=" + ZTalkCp.getInstance().getOrderInfo().orderId));
    }

    @Override
    public void onOpenUrl(Context context, String url) {
        Logger2.debug("onPushUrl was called:%s, %b", url, isDestroyed());
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting from a non-activity context, and SINGLE_TOP reuses this
        // activity when it is already on top. The URL is then routed through PageRouter.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        PageRouter.getInstance().openUri(Uri.parse(url));
    }

    @Override
    public void onCustomAction(Context context, JSONObject json) {
        Logger2.debug("onPushMessage was called:%s", json);
    }

    /**
     * A non-static inner class, so it can pass the enclosing MainActivity to ActivityHelper.
     */
    class DateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                ActivityHelper.addLoginScore(MainActivity.this);
            }
        }

    }

}
