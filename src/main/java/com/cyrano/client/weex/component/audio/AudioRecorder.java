/*
 * Keeps one lazily built recorder behind a process-wide singleton. On the first startRecord the
 * recorder gets the external cache directory path, or the internal one when the external path is
 * empty. That path stays fixed for the recorder's lifetime, even if later calls pass a different
 * context. release cancels any recording and drops the recorder, so the next start chooses the
 * path again.
 */
package com.cyrano.client.weex.component.audio;

import android.content.Context;
import android.text.TextUtils;

import com.cyrano.client.recorder.RecordListener;
import com.cyrano.client.util.StorageUtils;

public class AudioRecorder {
    private static final AudioRecorder instance = new AudioRecorder();
    private com.cyrano.client.recorder.AudioRecorder recorder;
    private final String cacheDir = "cache";
    private AudioRecorder() {

    }

    public static AudioRecorder getInstance() {
        return instance;
    }

    public void startRecord(Context context, RecordListener listener) {
        if (recorder == null) {
            String path = StorageUtils.getExternalCacheDirPath(context);
            if (TextUtils.isEmpty(path)) {
                path = StorageUtils.getInternalCacheDirPath(context);
            }
            recorder = new com.cyrano.client.recorder.AudioRecorder(path);
        }
        // Every recording passes the fixed subdirectory name "cache" together with the listener.
        recorder.startRecord(cacheDir, listener);
    }

    public void stopRecord() {
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    public void release() {
        if (recorder != null) {
            recorder.cancelRecord();
            recorder = null;
        }
    }
}
