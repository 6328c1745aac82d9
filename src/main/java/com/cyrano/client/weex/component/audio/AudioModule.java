/*
 * Connects Weex JS to recording and playback. startRecord and stopRecord drive the shared
 * AudioRecorder singleton, startPlay, pausePlay and stopPlay drive the shared AudioPlayer
 * singleton, and destroy releases both. Each listener event becomes a map with a "state" entry,
 * plus "data" and "duration" where the event has them. These maps go out through
 * invokeAndKeepAlive, so one JS callback receives the whole sequence of events. mStartTime is
 * written when recording starts and read when it finishes. Since both helpers are process-wide
 * singletons, destroy on one module instance releases them for all callers.
 */
package com.cyrano.client.weex.component.audio;

import android.Manifest;
import android.app.Activity;

import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.player.PlayerListener;
import com.cyrano.client.recorder.RecordListener;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.util.NetworkUtils;
import com.prilazo.rtp.PermissionCallback;
import com.prilazo.rtp.PermissionManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Audio module
 */
public class AudioModule extends WXSDKEngine.DestroyableModule {

    public static final String NAME = "audio";
    private final String KEY_STATE = "state";
    private final String KEY_DATA = "data";
    private final String KEY_DURATION = "duration";
    /**
     * Wall-clock milliseconds taken at onStartRecord; a later startRecord overwrites it before an
     * earlier recording finishes.
     */
    private long mStartTime;

    /**
     * Asks for RECORD_AUDIO before recording. The callback receives start, volume and end events,
     * or error when the recorder cannot start, so every reply uses invokeAndKeepAlive. If the
     * permission is denied, only a toast is shown and the callback is never called.
     */
    @JSMethod(uiThread = true)
    public void startRecord(final JSCallback callback) {
        Logger2.debug("startRecord was called");
        // The instance context is cast to Activity without a check, so this call requires an
        // Activity-backed instance.
        PermissionManager.getInstance().requestPermissions((Activity)mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Recording starts only if the instance still has a context when the permission
                // result arrives.
                if (mWXSDKInstance.getContext() != null) {
                    AudioRecorder.getInstance().startRecord(mWXSDKInstance.getContext(), new RecordListener() {
                        @Override
                        public void onStartRecord() {
                            mStartTime = System.currentTimeMillis();
                            Map<String, Object> out = new HashMap<>();
                            out.put(KEY_STATE, "start");
                            callback.invokeAndKeepAlive(out);
                        }

                        @Override
                        public void onAmplitude(double amplitude) {
                            Map<String, Object> out = new HashMap<>();
                            out.put(KEY_STATE, "volume");
                            // The amplitude is sent as text, for example 0.25 becomes "0.25" under
                            // "data".
                            out.put(KEY_DATA, String.valueOf(amplitude));
                            callback.invokeAndKeepAlive(out);
                        }

                        @Override
                        public void onRecordFinished(String file) {
                            // Elapsed time since onStartRecord: a start at 10000 ms and a finish
                            // at 13500 ms gives "3500" under "duration", next to the file path in
                            // "data".
                            long duration = System.currentTimeMillis() - mStartTime;
                            Map<String, Object> out = new HashMap<>();
                            out.put(KEY_STATE, "end");
                            out.put(KEY_DATA, file);
                            out.put(KEY_DURATION, String.valueOf(duration));
                            callback.invokeAndKeepAlive(out);
                        }

                        @Override
                        public void onRecordFailed() {
                            Map<String, Object> out = new HashMap<>();
                            // Failure carries no detail; JS sees only state "error" and no data.
                            out.put(KEY_STATE, "error");
                            callback.invokeAndKeepAlive(out);
                        }
                    });
                }
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                // Denial shows a fixed toast and sends nothing to the callback, so JS gets no
                // event for it.
                ToastUtil.makeToast(mWXSDKInstance.getContext(), "没有录音权限").show();
            }
        });
    }

    @JSMethod(uiThread = true)
    public void stopRecord() {
        Logger2.debug("stopRecord was called");
        // Does nothing if no recorder has been created yet, since the helper checks for null.
        AudioRecorder.getInstance().stopRecord();
    }

    @JSMethod(uiThread = true)
    public void startPlay(String file, final JSCallback callback) {
        Logger2.debug("startPlay was called:%s", file);
        // Playback is refused whenever the device is offline, whatever the file. The refusal is
        // reported as state "error", the same state player errors use. This path calls the
        // callback without a null check.
        if (!NetworkUtils.isConnected(mWXSDKInstance.getContext())) {
            Map<String, Object> out = new HashMap<>();
            out.put(KEY_STATE, "error");
            callback.invokeAndKeepAlive(out);
            return;
        }
        // Player events map to states start, pause, end (onComplete), stop and error, each without
        // further data.
        AudioPlayer.getInstance().play(file, new PlayerListener() {
            @Override
            public void onStart() {
                Map<String, Object> out = new HashMap<>();
                out.put(KEY_STATE, "start");
                callback.invokeAndKeepAlive(out);
            }

            @Override
            public void onPause() {
                Map<String, Object> out = new HashMap<>();
                out.put(KEY_STATE, "pause");
                callback.invokeAndKeepAlive(out);
            }

            @Override
            public void onComplete() {
                Map<String, Object> out = new HashMap<>();
                out.put(KEY_STATE, "end");
                callback.invokeAndKeepAlive(out);
            }

            @Override
            public void onStop() {
                Map<String, Object> out = new HashMap<>();
                out.put(KEY_STATE, "stop");
                callback.invokeAndKeepAlive(out);
            }

            @Override
            public void onError(int errorCode) {
                // errorCode is not forwarded; JS cannot tell player errors from the offline
                // refusal.
                Map<String, Object> out = new HashMap<>();
                out.put(KEY_STATE, "error");
                callback.invokeAndKeepAlive(out);
            }
        });

    }

    @JSMethod(uiThread = true)
    public void pausePlay() {
        Logger2.debug("pausePlay was called");
        // Like stopPlay below, this is a no-op until startPlay has created the underlying player.
        AudioPlayer.getInstance().pausePlay();
    }

    @JSMethod(uiThread = true)
    public void stopPlay() {
        Logger2.debug("stopPlay was called");
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void destroy() {
        // Cancels any recording and frees the player; the next startRecord or startPlay builds new
        // ones lazily.
        AudioRecorder.getInstance().release();
        AudioPlayer.getInstance().release();
    }
}
