/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini;

/**
 * Tracks the page between pageAppear and pageDisAppear of the default tracker.
 */
public class UTPageHitHelper {
    private static final UTPageHitHelper instance = new UTPageHitHelper();

    private Object currentPage;
    private String currentPageName;
    private long appearTime;

    public static UTPageHitHelper getInstance() {
        return instance;
    }

    /** The name of the page now shown, or null outside a pageAppear/pageDisAppear pair. */
    public synchronized String getCurrentPageName() {
        return currentPageName;
    }

    synchronized void pageAppear(Object page, String pageName) {
        currentPage = page;
        currentPageName = pageName;
        appearTime = System.currentTimeMillis();
    }

    /** Ends the page if it is the current one; returns its name or null. */
    synchronized String pageDisAppear(Object page) {
        if (page == null || page != currentPage) {
            return null;
        }
        String name = currentPageName;
        currentPage = null;
        currentPageName = null;
        return name;
    }

    synchronized long getAppearTime() {
        return appearTime;
    }
}
