/*
 * Holds the process-wide settings for the video parse service in static fields and looks up a
 * video's play info, either directly or on a worker thread with the answer delivered on the UI
 * thread. ZaoApplication calls configure at startup; until then the fields keep their initial
 * values. The fields are package-private, so classes in this package read them directly.
 */
package com.cyrano.client.video;

import com.cyrano.client.common.Mode;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.video.parse.model.VideoPlayInfo;

/**
 * 视频解析服务的配置与查询入口。
 * <p>
 * 请求签名为 Codec.md5(appSecret + "&" + method.name() + "&" + uri + "&" + paramStr)
 */
public class VideoParser {
    static Mode mode = Mode.REL;
    static String appId = "";
    static String appSecret = "";
    static String referer = "default";

    public static void configure(String appId, String appSecret, String referer, Mode mode) {
        VideoParser.appId = appId;
        VideoParser.appSecret = appSecret;
        VideoParser.referer = referer;
        VideoParser.mode = mode;
    }

    /**
     * Runs query on the WORKER thread, then posts whatever it returned to the UI thread; with a
     * null callback the query still runs but its result is dropped.
     */
    public static void queryAsync(final String requestId, final String videoId, final ResultCallback callback) {
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                final VideoPlayInfo videoInfo = VideoParser.query(requestId, videoId);
                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(videoInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * A new VideoQuerier for each call means no querier state carries over between lookups.
     */
    public static VideoPlayInfo query(String requestId, String videoId) {
        VideoQuerier querier = new VideoQuerier();
        return querier.queryVideo(requestId, videoId);
    }

}
