/*
 * Records microphone audio to an AAC file named from a tag in a fixed directory, and reports
 * start, finish, failure and a level reading every 100 ms to a RecordListener. startRecord creates
 * the file and the recorder and schedules the level task on the main looper. stopRecord and
 * cancelRecord both remove that task and release the recorder; stopRecord reports the file path
 * and cancelRecord deletes the file. The recording flag stops a second start from running while
 * one is active.
 */
package com.cyrano.client.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.cyrano.client.util.FileUtils;
import com.cyrano.client.util.Logger2;

import java.io.File;

public class AudioRecorder {
	
	private static final int UPDATE_INTERVAL = 100;

	private MediaRecorder recorder;
    /**
     * The handler is bound to the main looper, so level callbacks run on the main thread whatever
     * thread started recording.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String dir;
    private String filePath;
    private RecordListener listener;
    private boolean recording;
    
    public AudioRecorder(String dir) {
    	this.dir = dir;
    }
    
    private MediaRecorder createRecorder(File file) throws IllegalStateException {
    	MediaRecorder recorder = new MediaRecorder();
    	// The source and output format are set before the encoder, as MediaRecorder requires.
    	recorder.setAudioSource(MediaRecorder.AudioSource.MIC); //音频输入源
    	recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //输出格式
    	recorder.setAudioSamplingRate(16000);
    	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // The "AAC" audio encoder
    	recorder.setAudioEncodingBitRate(96000); // 96kbps
    	recorder.setAudioChannels(1); // The "number" of audio channels to use for recording.
    	recorder.setOutputFile(file.getAbsolutePath()); //输出文件
		return recorder;
    }
    
    private Runnable amplitudeTask = new Runnable() {
		@Override
		public void run() {
			if(recorder != null && listener != null) {
				double decibel = 0.0d;
				try {
					double amplitude = recorder.getMaxAmplitude();
					// 振幅换算为分贝
					decibel = (amplitude > 1d) ? (20 * Math.log10(amplitude)) : amplitude;
					listener.onAmplitude(decibel);
				} catch(Exception e) {
					
				}
				// The task reposts itself even when a reading fails, and stops only when it is
				// removed or when the recorder or listener is null.
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};
    
	public void startRecord(String tag, RecordListener callback) {
		if(recording) {
			return;
		}
		
		// Set before setup, so a repeated call returns early while it runs; a failed setup clears it.
		recording = true;
		try {
			listener = callback;
			// For example, dir "/rec" and tag "a1" give "/rec/a1.m4a".
			filePath = this.dir + "/" + tag + ".m4a";
			File file = FileUtils.createFile(filePath, false);
			recorder = createRecorder(file);
			recorder.prepare();
			recorder.start(); // Recording is now started
			if(listener != null) {
				listener.onStartRecord();
			}
			mHandler.postDelayed(amplitudeTask, UPDATE_INTERVAL);
		} catch (Exception e) {
			Logger2.errorWithException(e, "start recorder failed");
			// Nothing is recording: the half-built recorder goes, and stopRecord reports no file.
			if(recorder != null) {
				recorder.release();
				recorder = null;
			}
			recording = false;
			if(listener != null) {
				listener.onRecordFailed();
			}
		}
	}
	
	public void stopRecord() {
		if(recording) {
			mHandler.removeCallbacks(amplitudeTask);
			if(recorder != null) {
				recorder.release();
				if(listener != null) {
					listener.onRecordFinished(filePath);
				}
			}
			recording = false;
		}
	}
	
	public void cancelRecord() {
		if(recording) {
			mHandler.removeCallbacks(amplitudeTask);
			if(recorder != null) {
				recorder.release();
			}
			recording = false;
		}
		recorder = null;
		// The file is deleted whether or not a recording was running.
		FileUtils.delete(filePath);
	}
}
