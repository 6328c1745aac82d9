/*
 * Hosts one Weex bundle, chosen by bundleName, inside the container of R.layout.weex_page. The
 * bundle is loaded again on every resume, and the rendered view is added to the container when
 * Weex reports it. Analytics records a page appear on resume for three bundle names and a page
 * disappear on every pause. The page registers with the EventBus in onCreate and unregisters in
 * onDestroy. In between, events with code 0 or 6 that carry a Map are passed to the Weex page as
 * "favourite" or "refresh".
 */
package com.cyrano.zaozao.page;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.event.EventListener;
import com.cyrano.client.input.KeyboardUtils;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.bundle.BundleManager;
import com.cyrano.client.weex.page.WeexSimplePage;
import com.cyrano.zaozao.R;
import com.prilazo.fastpager.transformer.BasePageTransformer;
import com.taobao.weex.WXSDKInstance;

import java.util.Map;

/**
 * Weex容器
 **/
public class ZaoPersonalWeexActivity extends WeexSimplePage implements EventListener {

    /**
     * Set in onCreate and only read in onViewCreated, so the layout must be inflated before Weex
     * hands over its view.
     */
    private ViewGroup container;

    @Override
    public BasePageTransformer getFastPager() {
        // These five bundles get no transformer (null); every other bundle keeps the one from the
        // superclass.
        if ("ZaoOwner".equals(bundleName) || "Subscriber".equals(bundleName) || "MyProfile".equals(bundleName)
                || "Message".equals(bundleName) || "ZaoTalkHome".equals(bundleName)) {
            return null;
        }
        return super.getFastPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_page);
        container = findViewById(R.id.container);
        // Paired with removeListener in onDestroy; onEvent can be called only between the two.
        EventBus.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug("onPause:%s", bundleName);
        // Runs on every resume, not only on the first one.
        BundleManager.getInstance().loadBundle(bundleName, this);
        // Only three names record an appear event. "Message" and "ZaoTalkHome" record none here,
        // but onPause still sends pageDisappear for them.
        if ("ZaoOwner".equals(bundleName)) {
            //个人凿凿
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_ZaoTalk");
        } else if ("Subscriber".equals(bundleName)) {
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Subscriber");
        } else if ("MyProfile".equals(bundleName)) {
            AnalyticsProvider.getInstance().getAnalytics().pageAppear(this, "Page_Zzao_Personal");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.debug("onPause:%s", bundleName);
        // Hides the keyboard before the page leaves the screen.
        KeyboardUtils.hideKeyboard(getContext(), getContentView());
        AnalyticsProvider.getInstance().getAnalytics().pageDisappear(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        super.onViewCreated(instance, view);
        container.addView(view);
    }

    @Override
    public void onEvent(Event e) {
        Object object = e.getObject();
        // Only codes 0 and 6 are handled, and only when the payload is a Map; anything else is
        // dropped without notice.
        if (e.getCode() == 0) {
            if (object instanceof Map) {
                //noinspection unchecked
                fireEvent("favourite", (Map<String, Object>) object);
            }
        }else if(e.getCode() == 6){
            if(object instanceof Map){
                //noinspection unchecked
                fireEvent("refresh", (Map<String, Object>) object);
            }
        }
    }
}
