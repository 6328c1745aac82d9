/* Stand-in for a string helper of the UT analytics SDK (com.alibaba.analytics, not rebuilt here). See README,
 * "Stand-ins". */
package com.alibaba.analytics.a;

public class u {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
