/*
 * VideoUploader posts onComplete to the UI thread with the shared VideoInfo.
 */
package com.cyrano.client.f.video;

import com.cyrano.client.video.upload.model.VideoInfo;

/**
 * 上传结束回调，成功和失败都会回调
 */
public interface VideoUploadCallback {
    void onComplete(VideoInfo video);

}
