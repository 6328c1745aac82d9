/*
 * Callbacks RecognizeWorker uses to report a recognition session's preparation, volume, partial
 * and final text, and errors.
 */
package com.cyrano.client.speech.asr;

public interface RecognizeListener {

    void onRecognizePreparing();

    void onVolumeChanged(float volume);

    void onError(String error);

    void onRecognizeStarted(String taskId);

    void onResultChanged(String taskId, String text);

    void onRecognized(String taskId, String text);

}
