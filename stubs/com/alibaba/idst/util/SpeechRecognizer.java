/* Stand-in for the NLS speech SDK (a recognition engine, not rebuilt here): it takes the audio and reports started,
 * result changed and completed, with the JSON the app parses; it recognises no words, so every result is empty.
 * Member names are the ones the app calls. See README, "Stand-ins". */
package com.alibaba.idst.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One recognition task. start() needs a token (else OnTaskFailed) and reports OnRecognizedStarted; b() takes PCM
 * audio; stop() reports OnRecognizedResultChanged and OnRecognizedCompleted with the (empty) text, then
 * OnChannelClosed. Callbacks run on the calling thread.
 */
public class SpeechRecognizer {
    public static final int STATUS_OK = 20000000;
    public static final int STATUS_NO_TOKEN = 40000001;

    private final a callback;
    private String token;
    private String taskId;
    private long audioBytes;

    SpeechRecognizer(a callback) {
        this.callback = callback;
    }

    /** Sets the app key; the stand-in asks no server, so it does not keep it. */
    public void s(String appKey) {
    }

    /** Sets whether punctuation is added to results; results are empty, so it is not kept. */
    public void c(boolean punctuation) {
    }

    /** Sets a named parameter, e.g. max_end_silence; the stand-in uses none, so it is not kept. */
    public void e(String key, String value) {
    }

    /** Sets the access token. */
    public void q(String token) {
        this.token = token;
    }

    public void start() {
        taskId = UUID.randomUUID().toString().replace("-", "");
        audioBytes = 0;
        if (token == null || token.length() == 0) {
            String id = taskId;
            taskId = null;
            callback.OnTaskFailed(message(id, STATUS_NO_TOKEN, "TaskFailed", null), STATUS_NO_TOKEN);
            return;
        }
        callback.OnRecognizedStarted(message(taskId, STATUS_OK, "RecognitionStarted", null), STATUS_OK);
    }

    /** Takes length bytes of 16 kHz mono PCM16 audio. */
    public void b(byte[] data, int length) {
        if (taskId != null) {
            audioBytes += length;
        }
    }

    public void stop() {
        if (taskId == null) {
            return;
        }
        String id = taskId;
        taskId = null;
        // Nothing is recognised, so the text is empty whatever audio came in.
        callback.OnRecognizedResultChanged(message(id, STATUS_OK, "RecognitionResultChanged", ""), STATUS_OK);
        callback.OnRecognizedCompleted(message(id, STATUS_OK, "RecognitionCompleted", ""), STATUS_OK);
        callback.OnChannelClosed(message(id, STATUS_OK, "ChannelClosed", null), STATUS_OK);
    }

    private String message(String id, int status, String name, String result) {
        try {
            JSONObject header = new JSONObject().put("task_id", id).put("name", name).put("status", status);
            JSONObject payload = new JSONObject().put("audio_bytes", audioBytes);
            if (result != null) {
                payload.put("result", result);
            }
            return new JSONObject().put("header", header).put("payload", payload).toString();
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
