/* Stand-in for the NLS speech SDK (a recognition engine, not rebuilt here): it takes the audio and reports started,
 * result changed and completed, with the JSON the app parses; it recognises no words, so every result is empty.
 * Member names are the ones the app calls. See README, "Stand-ins". */
package com.alibaba.idst.util;

/** The recognizer's callback: each gets the server-style JSON message and a status code. */
public interface a {
    void OnTaskFailed(String message, int status);

    void OnRecognizedStarted(String message, int status);

    void OnRecognizedCompleted(String message, int status);

    void OnRecognizedResultChanged(String message, int status);

    void OnChannelClosed(String message, int status);
}
