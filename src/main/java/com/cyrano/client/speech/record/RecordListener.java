/*
 * Callbacks for a recording session's start, failure, audio chunks and end.
 */
package com.cyrano.client.speech.record;

/**
 * 录音监听
 * 
 *
 */
public interface RecordListener {
	void onStartRecord();
	void onRecordFailed();
	void onRecordStream(byte[] bytes);
	void onEndRecord();
}
