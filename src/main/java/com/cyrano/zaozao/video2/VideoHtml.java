/*
 * Rewrites answer HTML so that each video tag becomes a poster block whose play icon calls
 * VideoBridge.openVideo. processAll and processOne run processHtml on a worker thread and store
 * the result back into each AnswerModel. They then pass the same mutated list or model to the
 * VideoCallback on the UI thread. processHtml styles the body, builds one JSON payload from the
 * model's metadata, and for each video adds the URL and poster before embedding the payload in the
 * icon's onclick. fitVideoLabel is a separate pass that only normalizes video tags.
 */
package com.cyrano.zaozao.video2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.video.VideoParser;
import com.cyrano.client.video.parse.model.VideoPlayInfo;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.adapter.model.AnswerModel;

import java.util.List;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class VideoHtml {

    public static void processAll(final List<AnswerModel> models, final VideoCallback callback) {
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                // Models are changed in place on the worker thread, so callers should leave them
                // alone until onProcessed fires.
                for (AnswerModel item : models) {
                    item.setContent(processHtml(item.getId(), item));
                }
                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProcessed(models);
                        }
                    }
                });
            }
        });
    }

    public static void processOne(final AnswerModel model, final VideoCallback callback) {
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                String html = processHtml(model.getId(), model);
                model.setContent(html);
                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProcessed(model);
                        }
                    }
                });
            }
        });
    }

    public static String processHtml(String answerId, AnswerModel model) {
        Logger2.debug("process before:" + model.toString());
        // Jsoup.parse wraps a bare fragment in html, head and body, so the string returned at the
        // end is always a full document.
        Document doc = Jsoup.parse(model.getContent());
        Element bodyTag = doc.body();
        if (bodyTag != null) {
            // Returning false from onselectstart blocks text selection, and the style attribute
            // replaces any body style already present.
            bodyTag.attr("onselectstart", "return false");
            bodyTag.attr("style", "font-family:PingFangSC-Regular;font-size:15px;color:#000000;letter-spacing:1px;line-height:25px;");
        }
        Elements videoTags = doc.select("video");
        // One JSON object serves every video. Each pass overwrites video and poster before
        // serializing, so payloads already embedded as text keep their own values.
        JSONObject json = new JSONObject();
        json.put("title", model.getTitle());
        json.put("ucid", model.getUcid());
        json.put("name", model.getName());
        json.put("avatar", model.getAvatar());
        json.put("follow", model.isFollow() ? 1 : 0);
        json.put("id", model.getId());
        json.put("zan", model.getZanCount());
        json.put("action", model.getZanStatus());
        // A missing stat gives a share count of 0.
        json.put("share", model.getStat() == null ? 0 : model.getStat().shareCount);
        //视频补充poster属性
        for (Element videoTag : videoTags) {
            String videoPoster = videoTag.attr("poster");
            String videoUrl = videoTag.attr("src");
            boolean fillSuccess = false;
            // There are three cases. With both src and poster, they are used directly. With src
            // but no poster, VideoParser is asked for the poster and format. With no src, or no
            // info found, the placeholder block is used, which has no onclick.
            if (!TextUtils.isEmpty(videoUrl)) {
                if (!TextUtils.isEmpty(videoPoster)) {
                    json.put("video", videoUrl);
                    json.put("poster", videoPoster);
                    // The JSON text goes straight into the onclick expression and acts there as a
                    // JavaScript object literal argument.
                    String paramData = json.toJSONString();
                    videoTag.replaceWith(buildVideoBlock("<p style=\"position:relative;width:100%;height:185px;background:#000;\"><video style=\"position:absolute;width:100%;height:100%;\" src=\"\" poster=\"\" type=\"\"></video><span style=\"position:absolute;width:100%;height:100%;background-color: rgba(0, 0, 0, .3)\"></span><img src=\"http://cdn.example/app/Source/play_icon_160x160.png\" style=\"position:absolute;width:50px;height:50px;left:50%;top:50%;transform:translate(-50%, -50%);\" onclick=\"\"></p>",
                            videoUrl, videoPoster, videoTag.attr("type"), "JsBridge.call('openVideo', " + paramData + ")"));
                    fillSuccess = true;
                } else {
                    // One lookup runs per video that lacks a poster, on the calling thread; a null
                    // result falls through to the placeholder.
                    VideoPlayInfo videoBean = findVideo(videoUrl);
                    if (videoBean != null) {
                        json.put("video", videoUrl);
                        json.put("poster", videoBean.getPosterUrl());
                        String paramData = json.toJSONString();
                        videoTag.replaceWith(buildVideoBlock("<p style=\"position:relative;width:100%;height:185px;background:#000;\"><video style=\"position:absolute;width:100%;height:100%;\" src=\"\" poster=\"\" type=\"\"></video><span style=\"position:absolute;width:100%;height:100%;background-color: rgba(0, 0, 0, .3)\"></span><img src=\"http://cdn.example/app/Source/play_icon_160x160.png\" style=\"position:absolute;width:50px;height:50px;left:50%;top:50%;transform:translate(-50%, -50%);\" onclick=\"\"></p>",
                                videoUrl, String.valueOf(videoBean.getPosterUrl()), String.valueOf(videoBean.getFormat()), "JsBridge.call('openVideo', " + paramData + ")"));
                        fillSuccess = true;
                    }
                }
            }
            if (!fillSuccess) {
                // Passing a null poster keeps the template's fallback background poster, and src
                // may be empty here.
                videoTag.replaceWith(buildVideoBlock("<p style=\"position:relative;width:100%;height:185px;background:#f8f8f9;\"><video style=\"position:absolute;width:100%;height:100%;\" src=\"\" poster=\"http://cdn.example/app/Source/noexist_video_background.png\"></video><span style=\"position:absolute;width:100%;height:100%;background-color: rgba(0, 0, 0, .3)\"></span><img src=\"http://cdn.example/app/Source/play_icon_160x160.png\" style=\"position:absolute;width:50px;height:50px;left:50%;top:50%;transform:translate(-50%, -50%);\"></p>",
                        videoUrl, null, null, null));
            }
        }
        String result = doc.toString();
        Logger2.debug("process after:" + result);
        return result;
    }

    private static Element buildVideoBlock(String template, String src, String poster, String type, String onclick) {
        // The template must parse to a body whose first child holds a video element, plus an img
        // when onclick is given; otherwise child(0) or get(0) throws.
        Element block = Jsoup.parse(template).body().child(0);
        Element video = block.select("video").get(0);
        // src is always written, as "" for null. Poster, type and onclick are written only when
        // non-null, so the template's own values otherwise remain.
        video.attr("src", src == null ? "" : src);
        if (poster != null) {
            video.attr("poster", poster);
        }
        if (type != null) {
            video.attr("type", type);
        }
        if (onclick != null) {
            block.select("img").get(0).attr("onclick", onclick);
        }
        return block;
    }

    /**
     * 根据URL获取视频信息
     */
    public static VideoPlayInfo findVideo(String url) {
        // Each query gets a fresh random UUID as its first argument.
        return VideoParser.query(UUID.randomUUID().toString(), url);
    }

    /**
     * 适配视频标签
     */
    public static String fitVideoLabel(String html) {
        Logger2.debug("fitLabel before:" + html);
        Document doc = Jsoup.parse(html);
        // Each video is replaced by a new element holding only src and poster, full width and
        // native controls. Any other attributes and child nodes are dropped, and a missing src or
        // poster is written as "".
        for (Element elemVideo : doc.select("video")) {
            // 创建新的节点
            Element newElem = new Element(Tag.valueOf("video"), "");
            newElem.attr("src", elemVideo.attr("src"));
            newElem.attr("poster", elemVideo.attr("poster"));
            newElem.attr("width", "100%");
            newElem.attr("controls", "controls");
            elemVideo.replaceWith(newElem);
        }
        String result = doc.toString();
        Logger2.debug("fitLabel after:" + result);
        return result;
    }

}
