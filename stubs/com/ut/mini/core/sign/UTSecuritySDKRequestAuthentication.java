/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini.core.sign;

/** Request signing by the app key; the stand-in uploads nothing, so it signs nothing and keeps no key. */
public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    public UTSecuritySDKRequestAuthentication(String appKey) {
    }
}
