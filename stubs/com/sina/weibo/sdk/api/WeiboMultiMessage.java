/* Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here): answers as Weibo does when the user confirms. See README, "Stand-ins". */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
