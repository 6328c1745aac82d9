/*
 * Grabs a thumbnail from a local video file with MediaMetadataRetriever, returning null when the
 * source or frame cannot be read; the retriever is released on every path.
 */
package com.cyrano.client.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 视频工具
 */
public class VideoUtils {

    /**
     * @return 视频 (本地路径) 的首个关键帧; 取不到时为 null
     */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Time 0 with OPTION_CLOSEST_SYNC picks the key frame nearest the start of the video.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Logger2.errorWithException(e, "get frame of %s failed", path);
            return null;
        } finally {
            try {
                // release may itself throw, so it is wrapped to keep that from replacing the
                // returned frame or null.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
