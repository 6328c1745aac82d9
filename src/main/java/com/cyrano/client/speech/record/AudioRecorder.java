/*
 * Captures microphone audio on a dedicated thread and delivers it in chunks to a RecordListener.
 * startRecord sets the recording flag and starts a thread running run, which opens a 16 kHz mono
 * 16-bit recorder, reads until stopRecord clears the flag, then releases the recorder. Every
 * listener callback from run is posted to the UI thread, so chunks arrive there in the order they
 * were read.
 */
package com.cyrano.client.speech.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.Logger2;

import java.util.Arrays;

/**
 * 音频录制
 * 
 *
 */
public class AudioRecorder implements Runnable {
	private final RecordListener listener;
	/**
	 * Minimum buffer size set by createRecord; readLoop sizes each read to it.
	 */
	private int bufferSize;
	private volatile boolean recording;
	// The thread of the latest session: an older loop still blocked in read ends once it returns.
	private volatile Thread worker;
	
	public AudioRecorder(RecordListener listener) {
		this.listener = listener;
	}
	
	private AudioRecord createRecord() {
		int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		int sampleRate = 16000;
		int channels = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		
		AudioRecord r = null;
		try {
			// At 16000 samples/s and 2 bytes per sample, a buffer of 1280 bytes holds 40 ms of
			// audio.
			bufferSize = AudioRecord.getMinBufferSize(sampleRate,
					channels, audioEncoding);
			
			Logger2.debug("audioSource[%d], sampleRate[%d], channels[%d], audioEncoding[%d], recordBufferSize[%d]",
					audioSource, sampleRate, channels, audioEncoding, bufferSize);
			
			/**
			 * AudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int
			 * audioFormat, int bufferSizeInBytes)
			 * 
			 * 使用的是VOICE_RECOGNITION音源
			 */
			r = new AudioRecord(audioSource,
					sampleRate, channels,
					audioEncoding, bufferSize);
		} catch (Exception e) {
			// Any exception leaves r null, which run reports as a failure.
			Logger2.errorWithException(e,
					"Failed to create a audio recorder");
		}
		
		return r;
	}

	public void startRecord() {
		if (recording) {
			if (listener != null) {
				// Called directly on the caller's thread, not posted to UI like the callbacks in
				// run.
				listener.onRecordFailed();
			}
		} else {
			recording = true;
			worker = new Thread(this);
			worker.start();
		}
	}
	
	public void stopRecord() {
		// Only clears the flag. The loop exits after its current read returns, even if a new
		// session has started since.
		recording = false;
	}

	// One session at a time: a new one waits until the last has released its recorder and
	// reported its end.
	@Override
	public synchronized void run() {
		Logger2.debug("========start record========");
		ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStartRecord();
				}
			}
		});
		
		AudioRecord r = createRecord();
		
		if (r == null || r.getState() != AudioRecord.STATE_INITIALIZED) {
			// 录音失败
			if (r != null) {
				r.release();
			}
			// Cleared on every failure path so that a later startRecord is accepted.
			recording = false;
			ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onRecordFailed();
					}
				}
			});
		} else {
			try {
				r.startRecording();
			} catch (Exception e) {
				// Whether the start failed is decided by the recording-state check below, not by
				// this exception.
				Logger2.errorWithException(e, "AudioRecord start failed");
			}
			
			if (r.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				// 录音失败
				r.release();
				recording = false;
				ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRecordFailed();
						}
					}
				});
			} else {
				readLoop(r);
				// Released on this thread only after the loop has exited, so no read can race the
				// release.
				r.release();
				ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onEndRecord();
						}
					}
				});
				Logger2.debug("========end record========");
			}
		}
	}
	
	private void readLoop(final AudioRecord r) {
		final byte[] buffer = new byte[bufferSize];
		
		int readSize = 0;
		while (recording && worker == Thread.currentThread()) {
			readSize = r.read(buffer, 0, bufferSize);
			Logger2.debug("bufferSize:" + bufferSize + ", readSize:" + readSize);
			
			if (readSize > 0) {
				// Copied because the buffer is reused and zeroed on the next pass while the UI
				// thread still holds the chunk.
				final byte[] chunk = new byte[readSize];
				System.arraycopy(buffer, 0, chunk, 0, readSize);
				ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRecordStream(chunk);
						}
					}
				});
			}
			
			Arrays.fill(buffer, (byte)0);
		}
	}
}
