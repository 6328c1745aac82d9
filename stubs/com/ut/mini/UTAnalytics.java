/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private Application application;
    private IUTApplication utApplication;
    private boolean autoPageTrack = true;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.application = application;
        this.utApplication = utApplication;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    IUTApplication getUTApplication() {
        return utApplication;
    }
}
