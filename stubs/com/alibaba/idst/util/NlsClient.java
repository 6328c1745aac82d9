/* Stand-in for the NLS speech SDK (a recognition engine, not rebuilt here): it takes the audio and reports started,
 * result changed and completed, with the JSON the app parses; it recognises no words, so every result is empty.
 * Member names are the ones the app calls. See README, "Stand-ins". */
package com.alibaba.idst.util;

public class NlsClient {
    private boolean released;

    /** A new recognizer reporting to callback. */
    public SpeechRecognizer a(a callback) {
        if (released) {
            throw new IllegalStateException("NlsClient released");
        }
        return new SpeechRecognizer(callback);
    }

    public void release() {
        released = true;
    }
}
