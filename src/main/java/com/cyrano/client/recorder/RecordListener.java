package com.cyrano.client.recorder;

/**
 * onRecordFinished gets the output file path. onAmplitude gets a decibel value every 100 ms.
 */
public interface RecordListener {
	/*开始录音*/
	void onStartRecord();
	/*停止录音*/
	void onRecordFinished(String filePath);
	/*录音失败: 录音没有开始*/
	void onRecordFailed();
	/*录音设备分贝*/
	void onAmplitude(double decibel);
}
