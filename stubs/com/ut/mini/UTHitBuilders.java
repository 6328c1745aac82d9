/* Stand-in for the UT analytics SDK (com.ut.mini, a hit reporter, not rebuilt here): hits are kept in memory
 * (UTAnalytics.getInstance().getDefaultTracker().getSentHits()) and logged; nothing is uploaded. See README,
 * "Stand-ins". */
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_EVENT_ID = "event_id";
    public static final String FIELD_ARG1 = "arg1";
    public static final String FIELD_ARG2 = "arg2";
    public static final String FIELD_ARG3 = "arg3";
    /** Event id of custom hits. */
    public static final int EVENT_CUSTOM = 19999;

    public static class UTCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public UTCustomHitBuilder(String eventLabel) {
            hit.put(FIELD_EVENT_ID, String.valueOf(EVENT_CUSTOM));
            hit.put(FIELD_ARG1, eventLabel);
        }

        public UTCustomHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                hit.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
