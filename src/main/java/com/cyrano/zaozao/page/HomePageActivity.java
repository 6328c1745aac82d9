/*
 * Hosts a four-tab home screen, with a native feed page and three Weex pages, and keeps the bottom
 * TabLayout in step with the page container by index. Tab selection switches pages, recolours the
 * labels and logs analytics. Bus events can swap the first tab's icon between a home and a rocket
 * image, or select a tab by position. That icon state, kept in rocketState, decides which event a
 * tap on the already-current home tab posts. Lifecycle callbacks are passed on to the contained
 * pages.
 */
package com.cyrano.zaozao.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.zaozao.R;
import com.cyrano.client.weex.page.WeexSimplePage;
import com.prilazo.fastpager.BasePage;
import com.prilazo.fastpager.ViewContainer;
import com.prilazo.fastpager.BaseWebPage;

/**
 * Registered with the shared EventBus from onCreate until onPageDestroy, so events reach onEvent
 * only within that span.
 */
public class HomePageActivity extends BaseWebPage implements EventListener {

    private ViewContainer pageContainer;
    private TabLayout tabLayout;
    private int rocketState = 0;  // 0: home icon on the first tab, 1: rocket icon on the first tab
    private int currentTab = 0;   // index of the selected tab
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        EventBus.getInstance().addListener(this);
        initPages();
    }

    /**
     * Picker results reach the shown Weex tab (its media module waits for them).
     */
    @Override
    public void onPageResult(int requestCode, Intent data) {
        super.onPageResult(requestCode, data);
        // The page container's current index picks the page, and only Weex pages get the result
        // forwarded; the feed page at index 0 receives nothing.
        BasePage page = pageContainer.getPage(pageContainer.getCurrentItem());
        if (page instanceof WeexSimplePage) {
            ((WeexSimplePage) page).onPageResult(requestCode, data);
        }
    }

    /**
     * Pages are added in the same order as the tabs (feed, talk, message, profile), because
     * onTabSelected maps tab i to setCurrentItem(i); reordering one list without the other shows
     * the wrong page.
     */
    private void initPages() {
        tabLayout = findViewById(R.id.tabLayout);
        initTabs();
        pageContainer = findViewById(R.id.home_page);
        pageContainer.addPage(FeedPage.class);

        // All three Weex tabs use one class and differ only in the bundle url and name passed as
        // arguments.
        Bundle talkBundle = new Bundle();
        talkBundle.putString("bundle url", "/weex/ZaoTalkHome");
        talkBundle.putString("bundle name", "ZaoTalkHome");
        pageContainer.addPageWithArguments(ZaoPersonalWeexActivity.class, talkBundle);

        Bundle messageBundle = new Bundle();
        messageBundle.putString("bundle url", "/weex/Message");
        messageBundle.putString("bundle name", "Message");
        pageContainer.addPageWithArguments(ZaoPersonalWeexActivity.class, messageBundle);

        Bundle profileBundle = new Bundle();
        profileBundle.putString("bundle url", "/weex/MyProfile");
        profileBundle.putString("bundle name", "MyProfile");
        pageContainer.addPageWithArguments(ZaoPersonalWeexActivity.class, profileBundle);
    }

    /**
     * Builds exactly four tabs from the shared tab_item layout, matching the four pages; the first
     * tab's label starts in the highlight colour.
     */
    private void initTabs() {
        for (int i = 0; i < 4; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_item));
        }
        ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.tab_home_selector);
        ((TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_name)).setText("首页");

        ((ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.tab_chat_selector);
        ((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_name)).setText("凿聊");

        ((ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.tab_follow_selector);
        ((TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_name)).setText("消息");

        ((ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon))
                .setImageResource(R.drawable.tab_profile_selector);
        ((TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_name)).setText("我的");

        ((TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_name)).setTextColor(Color.parseColor("#FFCE00"));
        // A tap on the home tab's view reaches this handler. If home is already current, it posts
        // event 8 (and logs RocketTab_Click) when rocketState is 0, or event 9 when it is 1. For
        // example, with currentTab 0 and rocketState 0, it logs, posts 8, and select() then only
        // triggers the empty reselect callback.
        tabLayout.getTabAt(0).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab homeTab = tabLayout.getTabAt(0);
                if(currentTab == 0){
                    if(rocketState == 0){
                        AnalyticsProvider.getInstance().getAnalytics().trackEvent("RocketTab_Click");
                        EventBus.getInstance().postEvent(new Event(8,null));
                    }else if(rocketState == 1){
                        EventBus.getInstance().postEvent(new Event(9,null));
                    }
                }
                homeTab.select();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.tab_name)).setTextColor(Color.WHITE);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Leaving tab 0 resets its icon to the home selector but keeps rocketState, so
                // returning to tab 0 restores the rocket icon at the check below.
                ImageView homeIcon = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon);
                TextView tabName = tab.getCustomView().findViewById(R.id.tab_name);
                if (tab == tabLayout.getTabAt(0)) {
                    AnalyticsProvider.getInstance().getAnalytics().trackEvent("HomeTab_Click");
                    pageContainer.setCurrentItem(0, false);
                    if (rocketState == 1) {
                        ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.rocket_icon);
                    }
                    currentTab = 0;
                } else if (tab == tabLayout.getTabAt(1)) {
                    AnalyticsProvider.getInstance().getAnalytics().trackEvent("ZaoTab_Click");
                    pageContainer.setCurrentItem(1, false);
                    homeIcon.setImageResource(R.drawable.tab_home_selector);
                    currentTab = 1;
                } else if (tab == tabLayout.getTabAt(2)) {
                    pageContainer.setCurrentItem(2, false);
                    homeIcon.setImageResource(R.drawable.tab_home_selector);
                    currentTab = 2;
                } else if (tab == tabLayout.getTabAt(3)) {
                    pageContainer.setCurrentItem(3, false);
                    homeIcon.setImageResource(R.drawable.tab_home_selector);
                    currentTab = 3;
                }
                tabName.setTextColor(Color.parseColor("#FFCE00"));
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pause, resume and destroy are relayed to every page the container holds.
        pageContainer.resumePages();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageContainer.pausePages();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        pageContainer.destroyPages();
        // Matches the addListener call in onCreate, so the bus stops delivering events to this
        // page.
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onEvent(Event event) {
        if(event.getCode() == 7){
            // Event 7 must carry an Integer; 0 sets the home icon and 1 sets the rocket icon, even
            // while another tab is shown. Any other value leaves both the icon and rocketState
            // unchanged.
            int state = (int)event.getObject();
            if(state == 0){
                ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                        .setImageResource(R.drawable.tab_home_selector);
                rocketState = 0;
            }else if(state == 1){
                ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                        .setImageResource(R.drawable.rocket_icon);
                rocketState = 1;
            }
        }else if(event.getCode() == 13){
            int position = 0;
            try {
                // The payload is read through toString, so "2" or the Integer 2 both select the
                // message tab. A null payload or non-numeric text throws inside the try and keeps
                // position 0.
                position = Integer.parseInt(event.getObject().toString());
            }catch (Exception e){
                // falls back to the first tab
            }
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // getTabAt returns null for an index outside 0–3, so a value such as 7 selects
            // nothing.
            if(tab != null){
                tab.select();
            }
        }
    }
}
