/*
 * Holds process-wide app credentials and drives video publishing. uploadThumbnail extracts a frame
 * on a worker thread, saves it as a JPEG and uploads it through OssUploader; on success it
 * continues with uploadVideo. uploadVideo runs a VideoUploadSession and a VideoFileUploader on a
 * worker thread, then confirms the video's metadata. Each path ends by posting onComplete to the
 * UI thread. uploadVideo clears videoId when confirmation fails, while the thumbnail failure paths
 * leave video as it was.
 */
package com.cyrano.client.f.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.cyrano.client.common.Mode;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.f.oss.OssUploader;
import com.cyrano.client.f.oss.UploadCallback;
import com.cyrano.client.video.upload.VideoFileUploader;
import com.cyrano.client.video.upload.model.VideoInfo;
import com.cyrano.client.util.FileUtils;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.util.StorageUtils;
import com.cyrano.client.util.VideoUtils;

public class VideoUploader {
    /**
     * Package-visible fields that VideoUploadSession reads on every request, so configure must run
     * before any upload; until then appId and appSecret are empty and mode is REL.
     */
    static  String              appId     = "";
    static  String              appSecret = "";
    static  String              token     = "";
    static  Mode                mode      = Mode.REL;

    /**
     * The new values replace any earlier ones and apply to every request made afterwards,
     * including requests from sessions already running, since sessions read these fields at
     * request time.
     */
    public static void configure(String id, String secret, String accessToken, Mode mode) {
        appId = id;
        appSecret = secret;
        token = accessToken;
        VideoUploader.mode = mode;
        if (Logger2.isDebug()) {
            OSSLog.enableLog();
        }
    }

    /**
     * Returns immediately; all network work, including the blocking session calls, happens in the
     * worker Runnable.
     */
    public static void uploadVideo(final Context context, final VideoInfo video, final VideoUploadCallback callback) {
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                VideoUploadSession session = new VideoUploadSession(video.uid);
                VideoFileUploader fileUploader = new VideoFileUploader(context, session);
                // The value uploadFile returns becomes videoId and is what confirmVideo submits as
                // the id.
                video.videoId = fileUploader.uploadFile(video.path);
                boolean uploadResult = false;
                // An empty videoId skips confirmVideo.
                if (!TextUtils.isEmpty(video.videoId)) {
                    uploadResult = session.confirmVideo(video.videoId, video.title, video.description, video.tags, video.thumbnailUrl, video.hasWatermark, video.extra);
                }
                // Both outcomes call onComplete with the same video. On failure its videoId is
                // cleared, so an empty videoId tells the callback the upload failed.
                if (uploadResult) {
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onComplete(video);
                            }
                        }
                    });
                } else {
                    video.videoId = null;
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onComplete(video);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传视频封面，成功后继续上传视频
     */
    public static void uploadThumbnail(final Context context, final VideoInfo video, final VideoUploadCallback callback) {
        // Progress is ignored here. A successful thumbnail upload calls uploadVideo from the
        // UI-thread callback, which moves the work back onto a worker thread.
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                // If no frame is returned or saving fails, neither upload starts and the callback
                // is called as when the thumbnail upload fails.
                Bitmap bitmap = VideoUtils.getVideoFrame(video.path);
                if (null != bitmap) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(StorageUtils.getPublicDirectory(Environment.DIRECTORY_PICTURES));
                    // The file is named by the current time in milliseconds, such as
                    // "12345678.jpg", inside the public Pictures directory.
                    sb.append("/").append(System.currentTimeMillis()).append(".jpg");
                    String imagePath = sb.toString();
                    boolean result = FileUtils.saveBitmap(imagePath, bitmap);
                    if (result) {
                        // If OssUploader.init has not run, uploadImage returns without calling
                        // back, so onComplete never fires on this path.
                        OssUploader.uploadImage(imagePath, new UploadCallback() {
                            @Override
                            public void onUploadSuccess(String filePath, String uploadUrl) {
                                // The thumbnail URL is stored on video before uploadVideo runs, so
                                // confirmVideo sends it.
                                video.thumbnailUrl = uploadUrl;
                                uploadVideo(context, video, callback);
                            }

                            @Override
                            public void onUploadFailure(String error, String msg) {
                                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != callback) {
                                            callback.onComplete(video);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onUploadProgress(long progress, long total) {

                            }
                        });
                        // Returning here skips the fallback onComplete below, which handles only a
                        // missing frame or a failed save.
                        return;
                    }
                }
                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onComplete(video);
                        }
                    }
                });
            }
        });
    }
}
