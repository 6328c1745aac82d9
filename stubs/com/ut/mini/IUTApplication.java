/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

public interface IUTApplication {
    String getUTAppVersion();

    String getUTChannel();

    IUTRequestAuthentication getUTRequestAuthInstance();

    boolean isUTLogEnable();

    boolean isAliyunOsSystem();

    IUTCrashCaughtListner getUTCrashCraughtListener();

    boolean isUTCrashHandlerDisable();
}
