/*
 * Drives the app against a server started once for the class, to check that analytics hits reach
 * the shared default tracker. The first part uses a real tap through the feed and back; the second
 * uses each call form of AnalyticsTracker inside and outside a page. Hits are read through
 * AppRun.hitsSince from a recorded start index, because the tracker keeps hits from earlier steps
 * and tests.
 */
package com.cyrano.client.b.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cyrano.zaozao.AppRun;
import com.cyrano.zaozao.R;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Analytics: pages, events, clicks and exposures from every call form reach the tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void hitsReachTheTracker() {
        UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
        int start = tracker.getSentHits().size();
        AppRun run = new AppRun();
        Activity main = run.launch(null);
        // Taps on the feed's items until one opens its page, then back: page hits and the tap's or back's hit.
        RecyclerView feed = main.findViewById(R.id.recyclerView);
        // Waits up to 100 settle rounds for the feed to show at least two items before tapping.
        for (int i = 0; i < 100 && feed.getChildCount() < 2; i++) {
            run.settle(100);
        }
        // Stops tapping once a 2001 hit for Page_Zzao_Feed is recorded, or when every item has
        // been tried.
        for (int c = 0; c < feed.getChildCount() && find(AppRun.hitsSince(start), "2001", "Page_Zzao_Feed", null) == null; c++) {
            feed.getChildAt(c).performClick();
            run.settle(1500);
        }
        main.onBackPressed();
        run.settle(1000);
        List<Map<String, String>> hits = AppRun.hitsSince(start);
        int feedHit = hits.indexOf(find(hits, "2001", "Page_Zzao_Feed", null));
        // The splash page must come first, and the feed page hit must be followed by a hit for
        // another page, which shows the tap left the feed.
        assertEquals(hits.toString(), "Page_Zzao_Splash", hits.get(0).get("page"));
        assertTrue(hits.toString(), feedHit > 0 && hits.size() > feedHit + 1 && !"Page_Zzao_Feed".equals(hits.get(feedHit + 1).get("page")));
        // Either an event hit or a 2101 click on the feed page counts as the tap or the back press
        // being tracked.
        assertTrue(hits.toString(), find(hits, "19999", null, null) != null || find(hits, "2101", "Page_Zzao_Feed", null) != null);

        AnalyticsTracker analytics = AnalyticsProvider.getInstance().getAnalytics();
        Map<String, String> props = Collections.singletonMap("qid", "101");
        Object page = new Object();
        // A new baseline, so only the calls below are counted.
        start = tracker.getSentHits().size();
        analytics.onPageStart(page, "Page_Test", props);
        analytics.trackEvent("e1");
        analytics.trackEvent("e2", props);
        analytics.trackEventWithArgs("e3", props);
        analytics.onEvent("e4", props);
        analytics.trackClick("c1");
        analytics.trackClick("c2", props);
        analytics.trackExposure("x1");
        analytics.trackDisplay("x2", props);
        // An empty click name produces no hit, as the total below shows.
        analytics.trackClick("");
        analytics.onPageEnd(page);
        // Outside a page, clicks and exposures are dropped; events are not.
        analytics.trackClick("c3");
        analytics.trackDisplay("x3", props);
        analytics.trackEvent("e5");
        hits = AppRun.hitsSince(start);
        // Ten hits: five events e1 to e5, clicks c1 and c2, exposures x1 and x2, and one 2001 page
        // hit; the empty click, c3 and x3 add nothing.
        assertEquals(hits.toString(), 10, hits.size());
        for (String event : new String[]{"e1", "e2", "e3", "e4", "e5"}) {
            assertTrue(event, find(hits, "19999", null, event) != null);
        }
        assertEquals("101", find(hits, "19999", null, "e4").get("qid"));
        // Clicks go as 2101, exposures as 2201.
        assertEquals("101", find(hits, "2101", "Page_Test", "c2").get("qid"));
        assertTrue(find(hits, "2101", "Page_Test", "c1") != null);
        assertTrue(find(hits, "2201", "Page_Test", "x1") != null);
        assertEquals("101", find(hits, "2201", "Page_Test", "x2").get("qid"));
        // The page hit carries the properties given to onPageStart.
        assertEquals("101", find(hits, "2001", "Page_Test", null).get("qid"));
    }

    /**
     * Returns the first hit with the event id whose page and arg1 also match; a null page or arg1
     * matches any value, and no match gives null.
     */
    private static Map<String, String> find(List<Map<String, String>> hits, String eventId, String page, String arg1) {
        for (Map<String, String> hit : hits) {
            if (eventId.equals(hit.get("event_id")) && (page == null || page.equals(hit.get("page")))
                    && (arg1 == null || arg1.equals(hit.get("arg1")))) {
                return hit;
            }
        }
        return null;
    }
}
