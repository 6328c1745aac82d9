/*
 * Uploads local files to OSS buckets through one shared client and reports progress, success and
 * failure to an UploadCallback on the UI thread. init stores the client, key prefix and mode in
 * static fields that every upload method reads, so it has to run first. Each upload names its
 * object by prefix, the file's MD5 and its extension, then sends it asynchronously and forwards
 * the SDK's progress and completion events through ThreadMgr to the UI thread. Private images take
 * one more step: a worker-thread confirmation request that fetches their URL from the server.
 */
package com.cyrano.client.f.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cyrano.client.common.Mode;
import com.cyrano.client.common.ServerUrl;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.FileUtils;
import com.cyrano.client.util.ImageCompressor;
import com.cyrano.client.util.Logger2;

import org.json.JSONObject;

/**
 * All state is static, so a later init call replaces the client, prefix and mode for every upload
 * started after it.
 */
public class OssUploader {

    /**
     * Stays null until init runs; each upload method tests it and, while it is null, returns
     * without uploading or calling back.
     */
    private static OSS ossClient;
    /**
     * First path segment of every object key; prefix "u" gives keys like "u/<md5>.png".
     */
    private static String objectKeyPrefix;
    /**
     * Read by init to find the credential endpoint, and read again by uploadPrivateImage when its
     * confirmation runs, so a re-init between put and confirmation changes which server confirms.
     */
    private static Mode mode;

    /**
     * Must run before any upload; calling it again builds a new client, which only affects uploads
     * started afterwards.
     */
    public static void init(Context context, Mode mode, String objectKeyPrefix) {
        OssUploader.objectKeyPrefix = objectKeyPrefix;
        OssUploader.mode = mode;
        String baseUrl = ServerUrl.getBaseUrl(mode);
        // Credentials are fetched from the STS token endpoint on the server chosen by mode, so
        // switching mode also switches the credential source.
        ossClient = new OSSClient(context, "https://oss-cn-hangzhou.aliyuncs.com", new OSSAuthCredentialsProvider(baseUrl + "/asrToken/getStsToken"));
    }

    /**
     * Returns at once and reports later on the UI thread. The file is read twice: once for the MD5
     * that names the object and once through ImageCompressor for the bytes that are sent, so the
     * key is derived from the file on disk even if the sent bytes differ from it.
     */
    public static void uploadImage(final String filePath, final UploadCallback callback) {
        if (ossClient != null) {
            // Identical file content gives the same MD5 and so the same key; uploading one photo
            // twice under the same prefix targets one object.
            String imageMd5 = FileUtils.md5(filePath);
            // Only a '.' in the file name starts the extension, so "/a.b/c" gives "". The
            // extension keeps its dot: "/a/b.png" gives ".png".
            String extension = filePath.lastIndexOf(".") > filePath.lastIndexOf("/") ? filePath.substring(filePath.lastIndexOf(".")) : "";
            // Example: prefix "u", MD5 "ab12" and path "/sd/p.jpg" give "u/ab12.jpg"; a path with
            // no extension gives "u/ab12".
            final String objectKey = objectKeyPrefix + "/" + imageMd5 + extension;
            Logger2.debug("objectKey:%s", objectKey);
            // The whole payload is held in memory as a byte array before the put begins.
            byte[] bytes = ImageCompressor.getInstance().getBytes(filePath);
            // The request carries the bytes themselves, unlike uploadMedia, which gives the SDK a
            // file path.
            PutObjectRequest put = new PutObjectRequest("sm-frontend-cdn-img", objectKey, bytes);
            // reportProgress re-posts every update to the UI thread, so onUploadProgress runs
            // there whatever thread the SDK reports from.
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    reportProgress(request, currentSize, totalSize);

                }

                // The sizes are final so the posted Runnable can capture them; with a null
                // callback the update is only logged.
                public void reportProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                    Logger2.debug("currentSize: " + currentSize + " totalSize: " + totalSize);
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback){
                                callback.onUploadProgress(currentSize,totalSize);
                            }
                        }
                    });
                }
            });
            // Completion arrives through onSuccess or onFailure, and both hand their outcome to
            // the UI thread.
            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Logger2.debug("PutObject:UploadSuccess");
                    Logger2.debug("ETag:%s", result.getETag());
                    Logger2.debug("RequestId:%s", result.getRequestId());
                    // The URL given to the callback is assembled from a fixed host and the object
                    // key, not read from the result.
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onUploadSuccess(filePath, "https://cdn.example/" + objectKey);
                            }

                        }
                    });

                }

                // A service error takes precedence and supplies the server's code and raw message;
                // otherwise the client error is reported with code "0", which lets callers tell
                // local failures apart.
                @Override
                public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                    // 请求异常
                    if (serviceException != null) {
                        // 服务异常
                        Logger2.error("ErrorCode:%s", serviceException.getErrorCode());
                        Logger2.error("RequestId:%s", serviceException.getRequestId());
                        Logger2.error("HostId:%s", serviceException.getHostId());
                        Logger2.error("RawMessage:%s", serviceException.getRawMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onUploadFailure(serviceException.getErrorCode(), serviceException.getRawMessage());
                                }
                            }
                        });
                    } else {
                        // 本地异常如网络异常等
                        Logger2.error("Message:%s", clientException.getMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onUploadFailure("0", clientException.getMessage());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same naming, byte reading and progress handling as uploadImage, but with a different bucket
     * and no URL built locally. After the put succeeds, a worker thread asks the server to confirm
     * the object key and return the URL.
     */
    public static void uploadPrivateImage(final String filePath, final UploadCallback callback) {
        if (ossClient != null) {
            String imageMd5 = FileUtils.md5(filePath);
            String extension = filePath.lastIndexOf(".") > filePath.lastIndexOf("/") ? filePath.substring(filePath.lastIndexOf(".")) : "";
            final String objectKey = objectKeyPrefix + "/" + imageMd5 + extension;
            Logger2.debug("objectKey:%s", objectKey);
            byte[] bytes = ImageCompressor.getInstance().getBytes(filePath);
            // Buckets are separate namespaces, so the same key here and in uploadImage names two
            // different objects.
            PutObjectRequest put = new PutObjectRequest("sm-frontend-private-img", objectKey, bytes);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    reportProgress(request, currentSize, totalSize);

                }

                public void reportProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                    Logger2.debug("currentSize: " + currentSize + " totalSize: " + totalSize);
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback){
                                callback.onUploadProgress(currentSize,totalSize);
                            }
                        }
                    });
                }
            });
            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Logger2.debug("PutObject:UploadSuccess");
                    Logger2.debug("ETag:%s", result.getETag());
                    Logger2.debug("RequestId:%s", result.getRequestId());
                    // The confirmation is a blocking HTTP call, so it runs on a worker thread, and
                    // only its outcome is posted to the UI thread.
                    ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder url = new StringBuilder();
                            url.append(ServerUrl.getBaseUrl(mode)).append("/upload/uploadImgConfirm");
                            url.append("?object_key=").append(objectKey);
                            HttpRequest httpReq = new HttpRequest(url.toString(), HttpRequest.Method.POST);
                            HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(httpReq);
                            Logger2.debug("requestComplete response:" + response);
                            // Stays empty unless the response succeeded, has a body, and that body
                            // parses with a string at data.url; a parse error is swallowed and
                            // leaves it empty. Example: {"data":{"url":"x"}} gives "x".
                            String requestUrl = "";
                            if (response.isSuccessful() && !TextUtils.isEmpty(response.getContent())) {
                                try {
                                    JSONObject jsonData = new JSONObject(response.getContent());
                                    JSONObject data = jsonData.getJSONObject("data");
                                    requestUrl = data.getString("url");
                                } catch (Exception e) {
                                }
                            }
                            // Copied into a final local so the UI Runnable can capture it.
                            final String confirmedUrl = requestUrl;
                            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        // An empty URL is reported as a failure with code "" and
                                        // message "unknow", so callers can tell a failed
                                        // confirmation from an upload error, which carries a
                                        // service code or "0".
                                        if(!TextUtils.isEmpty(confirmedUrl)){
                                            callback.onUploadSuccess(filePath, confirmedUrl);
                                        }else{
                                            callback.onUploadFailure("", "unknow");
                                        }

                                    }
                                }
                            });
                        }
                    });

                }

                @Override
                public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                    // 请求异常
                    if (serviceException != null) {
                        // 服务异常
                        Logger2.error("ErrorCode:%s", serviceException.getErrorCode());
                        Logger2.error("RequestId:%s", serviceException.getRequestId());
                        Logger2.error("HostId:%s", serviceException.getHostId());
                        Logger2.error("RawMessage:%s", serviceException.getRawMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onUploadFailure(serviceException.getErrorCode(), serviceException.getRawMessage());
                                }
                            }
                        });
                    } else {
                        // 本地异常如网络异常等
                        Logger2.error("Message:%s", clientException.getMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onUploadFailure("0", clientException.getMessage());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Unlike the image methods, this skips ImageCompressor and hands the SDK the file path, so the
     * file is sent as stored and is not loaded into a byte array here.
     */
    public static void uploadMedia(final String filePath, final UploadCallback callback) {
        if (ossClient != null) {
            String imageMd5 = FileUtils.md5(filePath);
            String extension = filePath.lastIndexOf(".") > filePath.lastIndexOf("/") ? filePath.substring(filePath.lastIndexOf(".")) : "";
            final String objectKey = objectKeyPrefix + "/" + imageMd5 + extension;
            Logger2.debug("objectKey:%s", objectKey);
            // Media bucket; its success URL uses a different fixed host from uploadImage.
            PutObjectRequest put = new PutObjectRequest("sm-frontend-cdn-media", objectKey, filePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    reportProgress(request, currentSize, totalSize);

                }

                public void reportProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                    Logger2.debug("currentSize: " + currentSize + " totalSize: " + totalSize);
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onUploadProgress(currentSize, totalSize);
                            }
                        }
                    });
                }
            });
            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Logger2.debug("PutObject:UploadSuccess");
                    Logger2.debug("ETag:%s", result.getETag());
                    Logger2.debug("RequestId:%s", result.getRequestId());

                    // As in uploadImage, the URL is built from the fixed host and the key rather
                    // than read from the result.
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onUploadSuccess(filePath, "https://media-cdn.example/" + objectKey);
                            }

                        }
                    });
                }

                // Failure mapping matches the image methods: the service code and raw message, or
                // "0" with the client message.
                @Override
                public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                    // 请求异常
                    if (serviceException != null) {
                        // 服务异常
                        Logger2.error("ErrorCode:%s", serviceException.getErrorCode());
                        Logger2.error("RequestId:%s", serviceException.getRequestId());
                        Logger2.error("HostId:%s", serviceException.getHostId());
                        Logger2.error("RawMessage:%s", serviceException.getRawMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onUploadFailure(serviceException.getErrorCode(), serviceException.getRawMessage());
                                }
                            }
                        });
                    } else {
                        // 本地异常如网络异常等
                        Logger2.error("Message:%s", clientException.getMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onUploadFailure("0", clientException.getMessage());
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
