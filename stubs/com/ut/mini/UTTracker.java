/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {
    /** Event id of page hits. */
    public static final int EVENT_PAGE = 2001;

    private final Map<String, String> globalProperties = new HashMap<String, String>();
    private final Map<Object, Map<String, String>> pageProperties = new HashMap<Object, Map<String, String>>();
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    public void pageAppear(Object page, String pageName) {
        UTPageHitHelper.getInstance().pageAppear(page, pageName);
    }

    /** Sends the page hit (arg3 = ms shown, with the page's properties) when the page is the current one. */
    public void pageDisAppear(Object page) {
        UTPageHitHelper helper = UTPageHitHelper.getInstance();
        long shown = System.currentTimeMillis() - helper.getAppearTime();
        String name = helper.pageDisAppear(page);
        if (name == null) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>();
        Map<String, String> properties;
        synchronized (this) {
            properties = pageProperties.remove(page);
        }
        if (properties != null) {
            hit.putAll(properties);
        }
        hit.put(UTHitBuilders.FIELD_PAGE, name);
        hit.put(UTHitBuilders.FIELD_EVENT_ID, String.valueOf(EVENT_PAGE));
        hit.put(UTHitBuilders.FIELD_ARG3, String.valueOf(shown));
        send(hit);
    }

    /** Properties of the page object given to pageAppear; they go with its page hit. */
    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (page == null || properties == null) {
            return;
        }
        Map<String, String> current = pageProperties.get(page);
        if (current == null) {
            current = new HashMap<String, String>();
            pageProperties.put(page, current);
        }
        current.putAll(properties);
    }

    public synchronized void setGlobalProperty(String key, String value) {
        globalProperties.put(key, value);
    }

    public synchronized void removeGlobalProperty(String key) {
        globalProperties.remove(key);
    }

    /** Records the hit with the global properties added (the hit's own values win) and logs it. */
    public void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        Map<String, String> record;
        synchronized (this) {
            record = new HashMap<String, String>(globalProperties);
            record.putAll(hit);
            sentHits.add(record);
        }
        IUTApplication app = UTAnalytics.getInstance().getUTApplication();
        if (app == null || app.isUTLogEnable()) {
            Log.d("UTAnalytics", "hit " + record);
        }
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sentHits);
    }
}
