/*
 * Exposes openVideo to page JavaScript; the play icons that VideoHtml builds call it through
 * JsBridge.call('openVideo', payload). It rebuilds a FeedBean from that JSON payload and opens the
 * VidePlace page with it. It then tracks a Video_Click event carrying the video and answer ids.
 * Only the data argument is read.
 */
package com.cyrano.zaozao.video2;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.router.PageRouter;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.adapter.model.FeedModel;
import com.prilazo.jsbridge.WebViewBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供给JS的视频播放接口。
 */
public class VideoBridge extends WebViewBridge {

    @JavascriptInterface
    public void openVideo(final String message, final String data) {
        Logger2.debug("openVideo was called:%s", data);
        JSONObject json = JSONObject.parseObject(data);
        // When parseObject yields null, no page opens and no event is tracked.
        if (json != null) {
            Bundle args = new Bundle();
            FeedModel.FeedBean feed = new FeedModel.FeedBean();
            feed.video_info = new FeedModel.VideoInfo();
            // The keys read here match those VideoHtml.processHtml writes: video, title, poster,
            // ucid, name, avatar, follow, id, zan, action and share.
            feed.video_info.video_id = json.getString("video");
            feed.question_title = json.getString("title");
            feed.video_info.poster_url = json.getString("poster");
            feed.ucid = json.getString("ucid");
            feed.nickname = json.getString("name");
            feed.user_avatar = json.getString("avatar");
            // getIntValue gives 0 for an absent key, so a missing follow, zan, action or share
            // reads as 0.
            feed.is_follow = json.getIntValue("follow");
            feed.answer_id = json.getString("id");
            feed.video_info.zan_nums = json.getIntValue("zan");
            feed.video_info.zan_status = json.getIntValue("action");
            feed.video_info.share_nums = json.getIntValue("share");
            args.putBoolean("FROM_FEED", false);
            args.putParcelable("VIDEO_BEAN", feed);
            PageRouter.getInstance().open("VidePlace", args);
            Map<String, String> maps = new HashMap<>();
            maps.put("videoID", feed.video_info.video_id);
            maps.put("answer_id", feed.answer_id);
            AnalyticsProvider.getInstance().getAnalytics().trackEvent("Video_Click", maps);
        }
    }

}
