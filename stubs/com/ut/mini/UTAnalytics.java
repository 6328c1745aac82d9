/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private IUTApplication utApplication;

    public static UTAnalytics getInstance() {
        return instance;
    }

    /**
     * The application argument is ignored here, while the library initializes its tracking with
     * it.
     */
    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.utApplication = utApplication;
    }

    /** Pages are tracked only through the tracker's pageAppear/pageDisAppear, so there is nothing to turn off. */
    public void turnOffAutoPageTrack() {
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    IUTApplication getUTApplication() {
        return utApplication;
    }
}
