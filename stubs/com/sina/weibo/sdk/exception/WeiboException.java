/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
