/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
