/*
 * Single-method callback through which a VideoPlayInfo result is handed over.
 */
package com.cyrano.client.video;

import com.cyrano.client.video.parse.model.VideoPlayInfo;

public interface ResultCallback {
    void onResult(VideoPlayInfo videoInfo);
}
