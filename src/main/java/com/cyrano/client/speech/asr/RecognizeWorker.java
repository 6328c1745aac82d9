/*
 * Runs one speech-recognition session at a time: startRecognize starts the AudioRecorder, and the
 * RecordListener callbacks onStartRecord, onRecordStream and onEndRecord drive a recognizer
 * created fresh for each session. At record start a token is fetched if the stored one has
 * expired, a recognizer is built from AsrConfig, and each recorded chunk is forwarded in a task on
 * the RECORD queue. The On... result callbacks move to the UI queue and report to the
 * RecognizeListener only while isRecognizing is set; completion or failure clears that flag.
 * mRecognizer, the config's token and mExpireTime are shared between these queued tasks.
 */
package com.cyrano.client.speech.asr;

import com.alibaba.idst.util.NlsClient;
import com.alibaba.idst.util.SpeechRecognizer;
import com.cyrano.client.common.Mode;
import com.cyrano.client.common.ServerUrl;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.speech.record.AudioRecorder;
import com.cyrano.client.speech.record.RecordListener;
import com.cyrano.client.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class RecognizeWorker implements com.alibaba.idst.util.a, RecordListener {

    private final AudioRecorder mRecorder;

    private RecognizeListener mListener;

    private SpeechRecognizer mRecognizer;

    /**
     * True from startRecognize until a completion, task failure or recording failure clears it; it
     * gates listener reports and audio forwarding.
     */
    private boolean isRecognizing;

    private Mode mMode;

    private AsrConfig mConfig;

    private NlsClient mClient;

    /**
     * Expiry of the current token in epoch seconds; it starts at 0, so the first session always
     * requests a token.
     */
    private long mExpireTime;

    public RecognizeWorker(Mode mode, AsrConfig config) {
        this.mMode = mode;
        this.mConfig = config;
        this.mRecorder = new AudioRecorder(this);
        this.mClient = new NlsClient();
    }

    /**
     * Called for every session after checkToken, because it reads the token from mConfig; each
     * call replaces mRecognizer. The boolean and long settings are passed in string form, so true
     * becomes "true" and 800 becomes "800".
     */
    private void createRecognizer() {
        mRecognizer = mClient.a(this);
        mRecognizer.s(mConfig.getAppKey());
        mRecognizer.c(mConfig.isPunctuation());
        mRecognizer.e("enable_voice_detection", String.valueOf(mConfig.isVoiceDetection()));
        mRecognizer.e("max_start_silence", String.valueOf(mConfig.getMaxStartSilence()));
        mRecognizer.e("max_end_silence", String.valueOf(mConfig.getMaxEndSilence()));
        mRecognizer.q(mConfig.getToken());
    }

    /**
     * It blocks on the HTTP call; its only caller is the task posted from onStartRecord. When the
     * response fails, lacks data or is not JSON, the old token and expiry are kept and the next
     * session asks again.
     */
    private void checkToken() {
        // 过期，获取新的token
        long currentTime = System.currentTimeMillis() / 1000;
        // Example: with mExpireTime 1000 and the clock at 999 s, the stored token is reused; at
        // 1000 s a new one is requested.
        if (currentTime >= mExpireTime) {
            String baseUrl = ServerUrl.getBaseUrl(mMode);
            HttpRequest request = new HttpRequest(baseUrl + "/asrToken/getToken");
            HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(request);
            if (response.isSuccessful()) {
                try {
                    JSONObject json = new JSONObject(response.getContent());
                    if (json.has("data")) {
                        // The expiry is read from the top level, beside data; a missing expireTime
                        // yields 0, which makes the next check fetch again.
                        this.mExpireTime = json.optLong("expireTime");
                        JSONObject data = json.optJSONObject("data");
                        if (null != data && data.has("token")) {
                            String token = data.optString("token");
                            Logger2.debug("refresh token");
                            this.mConfig.setToken(token);
                        }
                    }

                } catch (JSONException e) {
                }
            }
        }
    }

    public void setRecognizeListener(RecognizeListener listener) {
        this.mListener = listener;
    }

    public void setToken(String token) {
        this.mConfig.setToken(token);
    }

    /**
     * Calls made while a session is active are ignored. onRecognizePreparing is reported before recording
     * begins.
     */
    public void startRecognize() {
        if (!isRecognizing) {
            isRecognizing = true;
            if (null != mListener) {
                mListener.onRecognizePreparing();
            }
            this.mRecorder.startRecord();
        }
    }

    /**
     * This only stops the recorder. isRecognizing is cleared by the completion or failure
     * callbacks (or a failed recording), not here.
     */
    public void stopRecognize() {
        if (isRecognizing) {
            this.mRecorder.stopRecord();
        }
    }

    /**
     * Stops recording first if a session is active, then releases the client used by every
     * session.
     */
    public void destory() {
        this.stopRecognize();
        this.mClient.release();
    }

    /**
     * Work is posted to the RECORD queue, and the token check comes before createRecognizer so the
     * recognizer gets the refreshed token.
     */
    @Override
    public void onStartRecord() {
        Logger2.debug("onStartRecord was called");
        ThreadMgr.post(ThreadMgr.Type.RECORD, new Runnable() {
            @Override
            public void run() {
                checkToken();
                createRecognizer();
                mRecognizer.start();
            }
        });

    }

    @Override
    public void onRecordStream(final byte[] stream) {
        if (isRecognizing) {
            // Volume is the mean absolute sample byte: bytes 10, -20, 30, -40 give 100 / 4 = 25.
            // Values range from 0 to 128, and an empty chunk gives NaN from 0/0.
            float sum = 0;
            float length = stream.length;
            for (int i = 0; i < length; i++) {
                sum += Math.abs(stream[i]);
            }
            float volume = sum / length;
            if (null != mListener) {
                mListener.onVolumeChanged(volume);
            }
            // The array itself is captured for the queued task, not copied.
            ThreadMgr.post(ThreadMgr.Type.RECORD, new Runnable() {
                @Override
                public void run() {
                    mRecognizer.b(stream, stream.length);
                }
            });
        }
    }

    @Override
    public void onEndRecord() {
        Logger2.debug("onEndRecord was called");
        // Queued on the RECORD queue like the other recognizer calls.
        ThreadMgr.post(ThreadMgr.Type.RECORD, new Runnable() {
            @Override
            public void run() {
                mRecognizer.stop();
            }
        });
    }

    @Override
    public void onRecordFailed() {
        Logger2.debug("onRecordFailed was called");
        if (null != mListener) {
            mListener.onError("startRecording failed");
        }
        // The session ends here: the recognizer stopped below may report nothing more.
        isRecognizing = false;
        ThreadMgr.post(ThreadMgr.Type.RECORD, new Runnable() {
            @Override
            public void run() {
                mRecognizer.stop();
                Logger2.debug("stopping");
            }
        });
    }

    /**
     * stopRecognize runs first so recording halts while the flag is still set; the error is
     * reported only if the session was still active, so a failure after onRecordFailed is not
     * reported.
     */
    @Override
    public void OnTaskFailed(final String message, int status) {
        Logger2.debug("OnTaskFailed was called:[%d]%s", status, message);
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                stopRecognize();
                if (isRecognizing && null != mListener) {
                    mListener.onError(message);
                }
                isRecognizing = false;
            }
        });

    }

    /**
     * Reported only while a session is active; the task id comes from the message header, or is
     * null if it is absent.
     */
    @Override
    public void OnRecognizedStarted(final String message, int status) {
        Logger2.debug("OnRecognizedStarted was called:[%d]%s", status, message);
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                if (isRecognizing && null != mListener) {
                    RecognitionResult result = RecognitionResult.parse(message);
                    mListener.onRecognizeStarted(result.id);
                }
            }
        });
    }

    /**
     * Same order as OnTaskFailed: stop recording, deliver the final text if still active, then end
     * the session. Example: a message with header task_id t1 and payload result hi gives
     * onRecognized("t1", "hi").
     */
    @Override
    public void OnRecognizedCompleted(final String message, int status) {
        Logger2.debug("OnRecognizedCompleted was called:[%d]%s", status, message);
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                stopRecognize();
                if (isRecognizing && null != mListener) {
                    RecognitionResult result = RecognitionResult.parse(message);
                    mListener.onRecognized(result.id, result.text);
                }
                isRecognizing = false;
            }
        });
    }

    /**
     * Partial text; unlike completion, it leaves the session and the recorder running.
     */
    @Override
    public void OnRecognizedResultChanged(final String message, int status) {
        Logger2.debug("OnRecognizedResultChanged was called:[%d]%s", status, message);
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                if (isRecognizing && null != mListener) {
                    RecognitionResult result = RecognitionResult.parse(message);
                    mListener.onResultChanged(result.id, result.text);
                }
            }
        });
    }

    /**
     * Only logged; a closed channel neither ends the session nor reaches the listener.
     */
    @Override
    public void OnChannelClosed(String message, int status) {
        Logger2.debug("OnChannelClosed was called:[%d]%s", status, message);
    }

    /**
     * Fields stay null when the JSON lacks header.task_id or payload.result or cannot be parsed,
     * so listeners may receive a null id or text.
     */
    private static class RecognitionResult {

        String id;
        String text;

        static RecognitionResult parse(String text) {
            RecognitionResult result = new RecognitionResult();
            try {
                JSONObject object = new JSONObject(text);
                if (object.has("header")) {
                    JSONObject header = object.optJSONObject("header");
                    if (null != header && header.has("task_id")) {
                        result.id = header.optString("task_id");
                    }
                }
                if (object.has("payload")) {
                    JSONObject payload = object.optJSONObject("payload");
                    if (null != payload && payload.has("result")) {
                        result.text = payload.optString("result");
                    }
                }
            } catch (JSONException e) {
            }
            return result;
        }

    }

}
