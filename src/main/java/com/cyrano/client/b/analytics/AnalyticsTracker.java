package com.cyrano.client.b.analytics;

import com.cyrano.client.config.ConfigModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking surface used by the app. Each pageAppear must be paired with pageDisAppear on the same
 * object so that control hits find a current page.
 */
public interface AnalyticsTracker extends ConfigModule {
    /**
     * @param context   context
     * @param pageName  页面名称
     * @param keyValues Key-Value参数对
     */
    void pageAppearWithProperties(Object context, String pageName, Map<String, String> keyValues);

    void trackControlClick(String controlName);

    void trackControlExpose(String controlName);

    /**
     * AnalyticsImpl uses the first argument as the custom event id, despite its name here.
     */
    void trackCustomHit(String page, Map<String, String> keyValues);

    /**
     * @param controlName 控件名称
     * @param keyValues   Key-Value参数对
     */
    void trackControlClickWithProperties(String controlName, Map<String, String> keyValues);

    /**
     * @param controlName 控件名称
     * @param keyValues   Key-Value参数对
     */
    void trackControlExposeWithProperties(String controlName, Map<String, String> keyValues);

    void pageAppear(Object context, String pageName);

    void removeGlobalProperty(String key);

    void setGlobalProperty(String key, String value);

    void pageDisAppear(Object context);

    // Call forms the pages use: pages map to pageAppear/pageDisAppear, events to custom hits,
    // clicks and displays to control hits.
    default void pageAppear(Object context, String pageName, Map<String, String> keyValues) {
        pageAppearWithProperties(context, pageName, keyValues);
    }

    default void onPageStart(Object context, String pageName, Map<String, String> keyValues) {
        pageAppearWithProperties(context, pageName, keyValues);
    }

    default void trackPageStart(Object context, String pageName, Map<String, String> keyValues) {
        pageAppearWithProperties(context, pageName, keyValues);
    }

    default void pageDisappear(Object context) {
        pageDisAppear(context);
    }

    default void onPageEnd(Object context) {
        pageDisAppear(context);
    }

    default void trackPageEnd(Object context) {
        pageDisAppear(context);
    }

    default void trackEvent(String eventId) {
        trackCustomHit(eventId, new HashMap<String, String>());
    }

    default void trackEvent(String eventId, Map<String, String> keyValues) {
        trackCustomHit(eventId, keyValues);
    }

    default void trackEventWithArgs(String eventId, Map<String, String> keyValues) {
        trackCustomHit(eventId, keyValues);
    }

    default void onEvent(String eventId, Map<String, String> keyValues) {
        trackCustomHit(eventId, keyValues);
    }

    default void trackClick(String controlName) {
        trackControlClick(controlName);
    }

    default void trackClick(String controlName, Map<String, String> keyValues) {
        trackControlClickWithProperties(controlName, keyValues);
    }

    default void trackExposure(String controlName) {
        trackControlExpose(controlName);
    }

    default void trackDisplay(String controlName, Map<String, String> keyValues) {
        trackControlExposeWithProperties(controlName, keyValues);
    }
}
