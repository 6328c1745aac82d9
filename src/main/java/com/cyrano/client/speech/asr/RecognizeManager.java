/*
 * Process-wide entry point that owns at most one RecognizeWorker and forwards calls to it. Every
 * call other than initialize does nothing until initialize has run.
 */
package com.cyrano.client.speech.asr;

import com.cyrano.client.common.Mode;

public class RecognizeManager {

    private RecognizeWorker worker;

    private RecognizeManager() {

    }

    public static RecognizeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A second call while a worker exists is ignored, so a new mode or config takes effect only
     * after destory.
     */
    public void initialize(Mode mode, AsrConfig config) {
        if (worker == null) {
            worker = new RecognizeWorker(mode, config);
        }
    }

    /**
     * Dropped if called before initialize; a worker made after destory needs the listener set
     * again.
     */
    public void setRecognizeListener(RecognizeListener listener) {
        if (null != worker) {
            worker.setRecognizeListener(listener);
        }
    }

    public void startRecognize() {
        if (null != worker) {
            worker.startRecognize();
        }
    }

    public void stopRecognize() {
        if (null != worker) {
            worker.stopRecognize();
        }
    }

    /**
     * The worker's client is released, so the worker is dropped: the next initialize makes a new one.
     */
    public void destory() {
        if (null != worker) {
            worker.destory();
            worker = null;
        }
    }

    private static class Holder {

        private static RecognizeManager INSTANCE = new RecognizeManager();

    }

}
