/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.HashMap;
import java.util.Map;

public class UTOriginalCustomHitBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> properties) {
        if (properties != null) {
            hit.putAll(properties);
        }
        hit.put(UTHitBuilders.FIELD_PAGE, page);
        hit.put(UTHitBuilders.FIELD_EVENT_ID, String.valueOf(eventId));
        hit.put(UTHitBuilders.FIELD_ARG1, arg1);
        hit.put(UTHitBuilders.FIELD_ARG2, arg2);
        hit.put(UTHitBuilders.FIELD_ARG3, arg3);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(hit);
    }
}
