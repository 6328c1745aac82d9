/*
 * Signs and sends the server requests around a chunked video upload. initUpload fetches the upload
 * details and records the timestamp and signature; getPartUploadInfo and completePartUpload reuse
 * them for each part and for the final step; confirmVideo submits the metadata. Because tm and
 * sign are set only by initUpload, it must run first: the part and complete calls return null
 * while either is empty. The public methods are synchronized on the session, so calls from several
 * threads run one at a time.
 */
package com.cyrano.client.f.video;

import android.text.TextUtils;

import com.cyrano.client.common.ServerUrl;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.video.upload.model.UploadInfo;
import com.cyrano.client.video.upload.model.UploadItem;
import com.cyrano.client.util.Codec;
import com.cyrano.client.util.Logger2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传服务端接口的一次会话，保存签名用的uid、tm和sign。
 */
public class VideoUploadSession {
    /**
     * A null uid is sent and signed as "0".
     */
    private String  uid = "";
    /**
     * Signature computed in initUpload and passed unchanged as the sign parameter of the part and
     * complete requests; empty until initUpload runs.
     */
    private String  sign = "";
    /**
     * Unix time in seconds as a string, fixed by initUpload and reused by every later request in
     * the session.
     */
    private String  tm = "";

    public VideoUploadSession(String uid){
        this.uid = uid;
    }
    /**
     * 请求初始化
     *
     * @return 初始化结果，失败时为null
     */
    public synchronized UploadInfo initUpload() {
        // Example: 12345678 ms gives "12345". It is set before the URL is built, so the same value
        // is both signed and sent.
        tm = String.valueOf(System.currentTimeMillis() / 1000);
        String baseUrl = ServerUrl.getBaseUrl(VideoUploader.mode);
        SignedUrlBuilder signedUrlBuilder = new SignedUrlBuilder(baseUrl + "/ucVideoUpload/init");
        signedUrlBuilder.addParam("appid", VideoUploader.appId)
                .addParam("uid", uid == null ? "0" : uid)
                .addParam("tm", tm)
                .addParam("filetype", "video");
        // Signing before sign itself is added means the signature covers only appid, uid, tm and
        // filetype. Example: the sorted string "appid=a&filetype=video&tm=12345&uid=7", followed
        // by appSecret, then MD5.
        sign = signedUrlBuilder.sign();
        signedUrlBuilder.addParam("sign", sign);

        HttpRequest httpReq = new HttpRequest(signedUrlBuilder.build(), HttpRequest.Method.POST);
        HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(httpReq);
        Logger2.debug("requestInit response:" + response);
        UploadInfo initResponse = null;
        // A non-success response returns null, and so does a successful body that
        // parseInitResponse cannot read.
        if (response.isSuccessful()) {
            initResponse = parseInitResponse(response.getContent());

        } else {
            Logger2.error("requestInit failed:[%d]%s", response.getCode(), response.getMessage());
        }
        return initResponse;
    }

    /**
     * 请求分块上传信息
     *
     * @param partNum     分块序号
     * @param uploadId    分块上传id
     * @param objectKey   存储对象标记
     * @return 请求结果，失败时为null
     */
    public synchronized UploadItem getPartUploadInfo(String partNum, String uploadId, String objectKey) {
        UploadItem partResponse = null;
        // An empty argument, or an empty tm or sign because initUpload has not run, skips the
        // request and returns null.
        if (!TextUtils.isEmpty(partNum) && !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(objectKey) && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(tm)) {
            String baseUrl = ServerUrl.getBaseUrl(VideoUploader.mode);
            SignedUrlBuilder urlBuilder = new SignedUrlBuilder(baseUrl + "/ucVideoUpload/get");
            // No new signature is computed here: the server receives the init signature and tm
            // again, not a signature over this request's parameters.
            urlBuilder.addParam("appid", VideoUploader.appId)
                    .addParam("uid", uid == null ? "0" : uid)
                    .addParam("tm", tm)
                    .addParam("filetype", "video")
                    .addParam("object", objectKey)
                    .addParam("action", "upload")
                    .addParam("sign", sign);
            StringBuilder sBuilder = new StringBuilder();
            // sub_resource goes in after sign and carries the part number and upload id, such as
            // "partNumber=3&uploadId=u1", whose bytes in the platform default charset are passed
            // through Codec.encode.
            sBuilder.append("partNumber=").append(partNum).append("&").append("uploadId=").append(uploadId);
            String encodeString = sBuilder.toString();
            urlBuilder.addParam("sub_resource", Codec.encode(encodeString.getBytes()));

            HttpRequest httpReq = new HttpRequest(urlBuilder.build(), HttpRequest.Method.POST);
            HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(httpReq);
            Logger2.debug("requestPart response:" + response);
            if (response.isSuccessful()) {
                // A non-success response or an unreadable body yields null.
                partResponse = parsePartResponse(response.getContent());
            } else {
                Logger2.error("requestPart failed:[%d]%s", response.getCode(), response.getMessage());
            }
        }
        return partResponse;
    }

    /**
     * 完成分块上传
     *
     * @param uploadId    分块上传id
     * @param objectKey   存储对象标记
     * @return 请求结果，失败时为null
     */
    public synchronized UploadItem completePartUpload(String uploadId, String objectKey) {
        UploadItem completeResponse = null;
        // Same request as getPartUploadInfo, but with action "complete" and a sub_resource holding
        // only the upload id, such as "uploadId=u1"; it returns null under the same
        // empty-argument, missing-init and failure conditions.
        if (!TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(objectKey) && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(tm)) {
            String baseUrl = ServerUrl.getBaseUrl(VideoUploader.mode);
            SignedUrlBuilder urlBuilder = new SignedUrlBuilder(baseUrl + "/ucVideoUpload/get");
            urlBuilder.addParam("appid", VideoUploader.appId)
                    .addParam("uid", uid == null ? "0" : uid)
                    .addParam("tm", tm)
                    .addParam("filetype", "video")
                    .addParam("object", objectKey)
                    .addParam("action", "complete")
                    .addParam("sign", sign);
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("uploadId=").append(uploadId);
            String encodeString = sBuilder.toString();
            urlBuilder.addParam("sub_resource", Codec.encode(encodeString.getBytes()));
            HttpRequest httpReq = new HttpRequest(urlBuilder.build(), HttpRequest.Method.POST);
            HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(httpReq);
            Logger2.debug("requestEnd response:" + response);
            if (response.isSuccessful()) {
                completeResponse = parsePartResponse(response.getContent());
            } else {
                Logger2.error("requestEnd failed:[%d]%s", response.getCode(), response.getMessage());
            }
        }
        return completeResponse;
    }

    /**
     * 音视频上传完成 提交上传结果
     *
     * @param id           音视频id
     * @param title        音视频标题
     * @param description  音视频描述
     * @param tags         音视频标签
     * @param thumbnail    音视频封面访问路径
     * @param hasWatermark 未使用
     * @param extraInfo    附加信息
     * @return 服务端是否处理成功
     */
    public synchronized boolean confirmVideo(String id, String title, String description, String tags, String thumbnail, boolean hasWatermark, String extraInfo) {
        // Built differently from SignedUrlBuilder.sign, as plain concatenation without separators.
        // Example: appId "a", tm "12345" and id "9" give "/video/confirma123459", then appSecret
        // is appended and the whole is hashed with MD5. tm is the session's init timestamp and is
        // empty if initUpload never ran.
        StringBuilder requestSignSb = new StringBuilder();
        requestSignSb.append("/video/confirm").append(VideoUploader.appId).append(tm).append(id).append(VideoUploader.appSecret);
        String requestSign = Codec.md5(requestSignSb.toString());
        String baseUrl = ServerUrl.getBaseUrl(VideoUploader.mode);
        HttpRequest httpReq = new HttpRequest(baseUrl + "/ucVideoUpload/confirm", HttpRequest.Method.POST);
        httpReq.addParam("appid", VideoUploader.appId);
        httpReq.addParam("id", id);
        httpReq.addParam("tm", tm);
        httpReq.addParam("sign", requestSign);
        httpReq.addParam("title", title);
        httpReq.addParam("description", description);
        httpReq.addParam("tags", tags);
        httpReq.addParam("thumbnail", thumbnail);
        httpReq.addParam("extra_info", extraInfo);
        HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(httpReq);
        Logger2.debug("requestComplete response:" + response);
        boolean completeResponse = false;
        // True only for a JSON body with status 0; a missing status reads as -1, and a non-JSON
        // body is logged, both giving false.
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getContent());
                int status = jsonObject.optInt("status", -1); //status 为0 代表接口处理成功
                completeResponse = status == 0;
            } catch (JSONException e) {
                Logger2.errorWithException(e, "complete failed!!!");
            }
        }
        return completeResponse;
    }

    /**
     * json解析初始化结果
     */
    private UploadInfo parseInitResponse(String resultString) {
        // Returns null when the body is not JSON or has no object under data, because
        // getJSONObject throws and the exception is caught.
        UploadInfo result = null;
        try {
            JSONObject jsonData = new JSONObject(resultString);
            JSONObject rsJson = jsonData.getJSONObject("data");
            if (rsJson != null) {
                result = UploadInfo.fromJson(rsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * json解析分块上传请求的结果
     */
    private UploadItem parsePartResponse(String resultString) {
        // Shared by getPartUploadInfo and completePartUpload, with the same null rules as
        // parseInitResponse.
        UploadItem result = null;
        try {
            JSONObject jsonData = new JSONObject(resultString);
            JSONObject rsJson = jsonData.getJSONObject("data");
            if (rsJson != null) {
                result = UploadItem.fromJson(rsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects parameters in a HashMap, so adding an existing key replaces its value. build joins
     * them in the map's iteration order, while sign sorts the keys, so the signature depends
     * neither on the order parameters were added nor on their order in the URL.
     */
    private class SignedUrlBuilder {
        HashMap<String, String> params = new HashMap<>();
        String                  url;

        public SignedUrlBuilder(String urlBase) {
            this.url = urlBase;
        }

        public SignedUrlBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public String build() {
            StringBuilder sb = new StringBuilder();
            List<String> keys = this.keys();
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    sb.append("&");
                }
                String key = keys.get(i);
                sb.append(key).append("=").append(params.get(key));
            }
            // Values are appended as given, without the trimming and URL encoding that sign
            // applies. An empty base returns only the query, such as "a=1&b=2"; otherwise the
            // result is "base?a=1&b=2".
            return TextUtils.isEmpty(url) ? sb.toString() : url + "?" + sb.toString();
        }

        /**
         * Returns a fresh list, so sign can sort it without touching the map.
         */
        private List<String> keys() {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            List<String> keys = new ArrayList<>();
            while (iterator.hasNext()) {
                keys.add(iterator.next().getKey());
            }
            return keys;
        }

        // 参数按key排序、值URL编码后拼接上appSecret取md5
        public String sign() {
            // Returns null if any step throws, for example when a parameter value is null.
            String sign = null;
            try {
                List<String> keys = this.keys();
                Collections.sort(keys);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < keys.size(); i++) {
                    if (i > 0) {
                        sb.append("&");
                    }
                    String key = keys.get(i);
                    // Each value is trimmed and URL-encoded as UTF-8 before joining, so "a b"
                    // becomes "a+b".
                    sb.append(key).append("=").append(URLEncoder.encode(params.get(key).trim(), "UTF-8"));
                }
                sb.append(VideoUploader.appSecret);
                sign = Codec.md5(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sign;
        }
    }
}
