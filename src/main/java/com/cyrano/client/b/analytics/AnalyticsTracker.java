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
     * @param page      页面对象
     * @param pageName  页面名称
     * @param keyValues Key-Value参数对
     */
    void pageAppearWithProperties(Object page, String pageName, Map<String, String> keyValues);

    void trackControlClick(String controlName);

    void trackControlExpose(String controlName);

    void trackCustomHit(String eventId, Map<String, String> keyValues);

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

    void pageAppear(Object page, String pageName);

    void removeGlobalProperty(String key);

    void setGlobalProperty(String key, String value);

    void pageDisAppear(Object page);

    // Call forms the pages use: pages map to pageAppear/pageDisAppear, events to custom hits,
    // clicks and displays to control hits.
    default void pageAppear(Object page, String pageName, Map<String, String> keyValues) {
        pageAppearWithProperties(page, pageName, keyValues);
    }

    default void onPageStart(Object page, String pageName, Map<String, String> keyValues) {
        pageAppearWithProperties(page, pageName, keyValues);
    }

    default void trackPageStart(Object page, String pageName, Map<String, String> keyValues) {
        pageAppearWithProperties(page, pageName, keyValues);
    }

    default void pageDisappear(Object page) {
        pageDisAppear(page);
    }

    default void onPageEnd(Object page) {
        pageDisAppear(page);
    }

    default void trackPageEnd(Object page) {
        pageDisAppear(page);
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
