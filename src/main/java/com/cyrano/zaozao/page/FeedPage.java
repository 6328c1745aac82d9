/*
 * Home feed that loads the tab list over HTTP and builds a scrollable TabLayout plus a
 * ViewContainer of FeedTabPage pages. Tab and page selection are kept in sync in both directions
 * through the tab listener and onPageSelected. EventBus code 1 starts message polling, code 2
 * stops it and hides the dot, and poll results reach the dot through FeedHandler. Lifecycle calls
 * are forwarded to the container, and onPageDestroy stops polling and unregisters from the bus.
 */
package com.cyrano.zaozao.page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.adapter.model.ListItem;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.response.PageListCallback;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.widget.ReloadView;
import com.prilazo.fastpager.BasePage;
import com.prilazo.fastpager.ViewContainer;
import com.prilazo.fastpager.transformer.BasePageTransformer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Feed with one tab per item from the tab list. Each tab owns a FeedTabPage built with that item's
 * id as "tabId". While logged in, the page also polls for a new-message count.
 */
public class FeedPage extends BasePage implements View.OnClickListener, ReloadView.ReloadListener, EventListener, ViewContainer.OnViewChangeListener {
    private TextView searchBar;
    private TabLayout tabLayout;
    private ViewContainer viewContainer;
    private ReloadView reloadView;
    private List<ListItem> tabs;
    private FeedHandler msgHandler;
    private Timer msgTimer;
    private TimerTask msgTimerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_page);

        // Registered here and removed in onPageDestroy, so events can start polling at any point
        // while the page lives.
        EventBus.getInstance().addListener(this);
        // The no-argument Handler binds to the Looper of the thread running onCreate, so poll
        // results are applied to views on that thread.
        msgHandler = new FeedHandler(this);

        bindViews();
        loadTabList();
    }

    private void bindViews() {
        searchBar = findViewById(R.id.searchBar);
        tabLayout = findViewById(R.id.tabLayout);
        viewContainer = findViewById(R.id.container);
        reloadView = findViewById(R.id.reloadView);

        searchBar.setOnClickListener(this);
        reloadView.setOnReloadListener(this);
        viewContainer.setOnViewChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Feed");
        viewContainer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
        viewContainer.pause();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        viewContainer.destroy();
        stopMsgPolling();
        EventBus.getInstance().removeListener(this);
    }

    private void loadTabList() {
        String url = "https://app.example/classList/getNewTabList";
        HttpRequest request = new HttpRequest(url);
        RequestExecutor.execute(request, new PageListCallback(this));
    }

    /**
     * Polling starts only when tokens exist: the first check after 3 s, then every 60 s. The task
     * runs on the Timer's own thread, not the UI thread. A running timer is replaced, not doubled.
     */
    private void startMsgPolling() {
        // Stopping first means repeated code 1 events replace the timer instead of stacking
        // several.
        stopMsgPolling();
        if (UserManager.hasTokens()) {
            msgTimer = new Timer();
            msgTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread, which only starts the request.
                    checkNewMessages();
                }
            };
            msgTimer.schedule(msgTimerTask, 3000, 60 * 1000);
        }
    }

    private void checkNewMessages() {
        String url = "https://app.example/Msg/isNewMsgNums";
        HttpRequest request = new HttpRequest(url, HttpRequest.Method.POST);
        RequestExecutor.execute(request, new ResponseListener() {
            @Override
            public void onFailure(int code, String errorMessage) {
            }

            @Override
            public void onSuccess(ApiResponse response) {
                Message message = Message.obtain();
                message.what = 0;
                // optInt yields 0 when "total" is missing, and a 0 hides the dot.
                message.obj = response.data.optInt("total");
                // The count goes through msgHandler instead of touching the view here, so the dot
                // changes on the handler's thread.
                msgHandler.sendMessage(message);
            }
        });
    }

    private void stopMsgPolling() {
        // The task is cancelled but its reference kept; cancelling it again on a later stop has no
        // further effect.
        if (msgTimerTask != null) {
            msgTimerTask.cancel();
        }
        if (msgTimer != null) {
            msgTimer.cancel();
            msgTimer = null;
        }
    }

    public void setNewMessageVisible(boolean visible) {
        findViewById(R.id.msg_dot).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tabs and pages are added in the same order, so a tab's position equals its page index. An
     * empty list leaves the reload view up. Event 17 announces the first tab, which starts selected.
     */
    public void showTabs(List<ListItem> tabList) {
        // A null or empty list shows the reload view and leaves the tabs field as it was.
        if (tabList == null || tabList.isEmpty()) {
            reloadView.showReload();
            return;
        }
        tabs = tabList;
        reloadView.hideAll();

        addTabItems(tabList);
        addTabPages(tabList);

        EventBus.getInstance().postEvent(new Event(17, tabList.get(0).id));
    }

    public void addTabPages(List<ListItem> tabList) {
        // Page i is added in the same loop order as tab i in addTabItems, which is what lets
        // onTabSelected and onPageSelected pass positions straight across.
        for (int i = 0; i < tabList.size(); i++) {
            Bundle args = new Bundle();
            args.putString("tabId", tabList.get(i).id);
            viewContainer.addPage(FeedTabPage.class, args);
        }
    }

    public void addTabItems(List<ListItem> tabList) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabList.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.tab_view);
            ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(tabList.get(i).name);

            // The listener is attached only after all tabs are added, so the first tab's selected
            // look is set by hand here.
            if (i == 0) {
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextColor(Color.WHITE);
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.getCustomView().findViewById(R.id.tab_indicator).setVisibility(View.VISIBLE);
            }

            tabLayout.addTab(tab);
        }

        // Selected tabs turn white and bold with their indicator shown; unselected ones use
        // #66FFFFFF, white at about 40% opacity, in normal weight with the indicator hidden.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView titleText = tab.getCustomView().findViewById(R.id.tab_text);
                titleText.setTextColor(Color.WHITE);
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                tab.getCustomView().findViewById(R.id.tab_indicator).setVisibility(View.VISIBLE);

                int position = tab.getPosition();
                // Scrolls the container to the page with the same index, animated.
                viewContainer.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView titleText = tab.getCustomView().findViewById(R.id.tab_text);
                titleText.setTextColor(Color.parseColor("#66FFFFFF"));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                tab.getCustomView().findViewById(R.id.tab_indicator).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void showReloadError() {
        reloadView.showReload();
    }

    @Override
    public BasePageTransformer getPageTransformer() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view == searchBar) {
            PageRouter.getInstance().navigateTo("SearchResult");
        }
    }

    @Override
    public void onReloadClick() {
        // The loading state is shown before the tab list request is repeated; showTabs or
        // showReloadError then replace it.
        reloadView.showLoading();
        loadTabList();
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab, which fires onTabSelected and calls setCurrentItem
        // back with the same position.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onEvent(Event event) {
        if (event.getCode() == 1) {
            startMsgPolling();
        } else if (event.getCode() == 2) {
            stopMsgPolling();
            setNewMessageVisible(false);
        }
    }

    /**
     * Holds the page weakly so that queued messages do not keep a destroyed page alive; messages
     * that arrive after the page is collected are dropped.
     */
    private static class FeedHandler extends Handler {
        private final WeakReference<FeedPage> pageRef;

        public FeedHandler(FeedPage page) {
            this.pageRef = new WeakReference<FeedPage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            if (pageRef.get() != null) {
                if (msg.what == 0) {
                    // A positive total shows the dot, and zero or a negative total hides it.
                    if ((int) msg.obj > 0) {
                        pageRef.get().setNewMessageVisible(true);
                    } else {
                        pageRef.get().setNewMessageVisible(false);
                    }
                }
            }
        }
    }
}
