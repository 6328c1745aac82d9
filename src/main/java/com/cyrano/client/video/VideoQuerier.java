/*
 * Fetches play details for one video. queryVideo builds a key-sorted parameter map, signs it with
 * buildSignature, POSTs it through the shared HTTP engine and hands the body to parseResponse.
 * VideoParser's static fields supply referer, mode, appId and appSecret, so they must be set
 * before any query. Every failure, from an unsuccessful response to a malformed body, ends as a
 * null result rather than an exception.
 */
package com.cyrano.client.video;

import com.cyrano.client.common.ServerUrl;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.util.Codec;
import com.cyrano.client.video.parse.model.VideoPlayInfo;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class VideoQuerier {
    public VideoPlayInfo queryVideo(final String requestId, String id) {
        final String tm = String.valueOf(System.currentTimeMillis());
        // Keys are kept in natural string order, so the request and the signed string list them
        // the same way: referer, request_id, tm, video_id.
        Map<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        params.put("request_id", requestId);
        params.put("video_id", id);
        params.put("referer", VideoParser.referer);
        params.put("tm", tm);
        String host = ServerUrl.getBaseUrl(VideoParser.mode);
        HttpRequest request = new HttpRequest(host + "/ucVideoPlay/getUrl", HttpRequest.Method.POST);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addParam(entry.getKey(), entry.getValue());
        }
        // appid and sign are added after the loop, so they are sent but are never part of the
        // signed string.
        request.addParam("appid", VideoParser.appId);
        request.addParam("sign", buildSignature(HttpRequest.Method.POST, params));
        HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(request);
        if (response.isSuccessful()) {
            return parseResponse(response.getContent());
        }
        return null;
    }

    private VideoPlayInfo parseResponse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing status defaults to -1, so only an explicit 0 is parsed; any other status
            // returns null.
            int status = jsonObject.optInt("status", -1);
            if (status == 0) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                VideoPlayInfo videoInfo = new VideoPlayInfo();
                videoInfo.setId(dataObject.optString("request_id"));
                videoInfo.setTitle(dataObject.optString("title"));

                // Only the first video, its first fragment and the first poster are used; a
                // missing data object or list throws inside the try and so returns null.
                JSONArray videoListArray = dataObject.optJSONArray("video_list");
                JSONObject videoItemObject = videoListArray.optJSONObject(0);
                videoInfo.setHasWatermark(videoItemObject.optInt("water_logo_type") != 0);
                videoInfo.setResolution(videoItemObject.optString("resolution"));
                // A format of mp4 is stored as video/mp4.
                videoInfo.setFormat("video/" + videoItemObject.optString("format"));
                JSONArray fragmentListArray = videoItemObject.optJSONArray("fragment_list");
                JSONObject itemObject = fragmentListArray.optJSONObject(0);
                videoInfo.setUrl(itemObject.optString("url"));
                videoInfo.setDuration(itemObject.optInt("duration"));
                videoInfo.setSize(itemObject.optLong("size"));
                videoInfo.setWidth(itemObject.optInt("width"));
                videoInfo.setHeight(itemObject.optInt("height"));

                JSONArray posterListArray = dataObject.optJSONArray("poster_list");
                JSONObject posterItemObject = posterListArray.optJSONObject(0);
                videoInfo.setPosterUrl(posterItemObject.optString("url"));

                return videoInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private String buildSignature(HttpRequest.Method method, Map<String, String> params) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(value);
            }

            // The joined string is encoded as a whole, so request_id=r1&tm=... becomes
            // request_id%3Dr1%26tm%3D...; a null value is appended as the text null.
            String paramStr = URLEncoder.encode(sb.toString(), "UTF-8");

            String uri = "/5/video/parse/apps/" + VideoParser.appId;
            uri = URLEncoder.encode(uri, "UTF-8");
            // The signed text is secret&POST&encoded path&encoded params, hashed by Codec.md5; any
            // exception returns null instead.
            String signatureData = VideoParser.appSecret + "&" + method.name() + "&" + uri + "&" + paramStr;
            return Codec.md5(signatureData);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
