/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.api.a;

/** Handlers of Weibo's answers. */
public interface e {

    interface a {
        void a(c response);
    }
}
