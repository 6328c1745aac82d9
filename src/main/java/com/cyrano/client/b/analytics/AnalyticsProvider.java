/*
 * Lazily creates one shared AnalyticsImpl behind a volatile field with double-checked locking, so
 * concurrent first calls build a single instance. The caller still runs initialize on it before
 * tracking.
 */
package com.cyrano.client.b.analytics;

public class AnalyticsProvider {

    private static final AnalyticsProvider INSTANCE = new AnalyticsProvider();
    private volatile AnalyticsTracker analytics;

    private AnalyticsProvider() {
    }

    public static AnalyticsProvider getInstance() {
        return INSTANCE;
    }

    public AnalyticsTracker getAnalytics() {
        if (analytics == null) {
            synchronized (AnalyticsProvider.class) {
                if (analytics == null) {
                    analytics = new AnalyticsImpl();
                }
            }
        }
        return analytics;
    }
}
