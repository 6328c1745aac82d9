/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Ids for shared objects. */
public class j {
    public static String cv() {
        return UUID.randomUUID().toString();
    }
}
