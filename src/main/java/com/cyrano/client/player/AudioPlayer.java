/*
 * Plays one audio file at a time through a lazily created MediaPlayer and reports progress to a
 * PlayerListener. play resets the player and prepares it asynchronously. onPrepared starts
 * playback only if the state is still PREPARING, so a stop during preparation keeps the track
 * silent. The state field, not the MediaPlayer, decides what isPlaying, pausePlay and stopPlay do.
 * An error releases the player, so the next play builds a new one.
 */
package com.cyrano.client.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyrano.client.util.Logger2;

import java.io.IOException;

public class AudioPlayer {
	
	private MediaPlayer player;
	private PlayerListener listener;
	private int mState = IDLE;
	
	/*播放器状态*/
	private static final int IDLE = 1;
	private static final int PREPARING = 2;
	private static final int PLAYING = 3;
	private static final int PAUSED = 4;
	
	private void ensurePlayer() {
		if(player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			PlayerCallbacks callbacks = new PlayerCallbacks();
			player.setOnPreparedListener(callbacks);
			player.setOnCompletionListener(callbacks);
			player.setOnErrorListener(callbacks);
		}
	}
	
	public boolean isPlaying() {
		// Both PREPARING and PLAYING count as playing.
		return player != null && mState != IDLE && !isPaused();
	}
	
	public boolean isPaused() {
		return player != null && mState == PAUSED;
	}

	public void play(String filePath, PlayerListener listener) {
		ensurePlayer();
		
		try {
			this.listener = listener;
			player.reset();
			player.setDataSource(filePath);
			player.prepareAsync();
			mState = PREPARING;
			if(this.listener != null) {
				// onStart fires when preparation is queued, before any sound plays.
				this.listener.onStart();
			}
		} catch (IOException e) {
			Logger2.errorWithException(e, "play failed:%s", filePath);
			// The player was reset, so nothing plays.
			mState = IDLE;
			if(this.listener != null) {
				this.listener.onError(MediaPlayer.MEDIA_ERROR_IO);
			}
		}
	}
	
	public void pausePlay() {
		if(isPlaying()) {
			player.pause();
			mState = PAUSED;
			if(listener != null) {
				listener.onPause();
			}
		}
	}
	
	public void stopPlay() {
		// The state becomes IDLE before stop, so a pending onPrepared will not start the track.
		if(mState != IDLE) {
			mState = IDLE;
			if(player != null) { player.stop(); }
			if(listener != null) {
				listener.onStop();
			}
		}
	}
	
	public void releasePlayer() {
		if(player != null) {
			player.release();
			player = null;
		}
	}
	
	private class PlayerCallbacks implements MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Logger2.debug("onCompletion was called");
			if(mState != IDLE) {
				mState = IDLE;
				if(player != null) {
					player.stop();
				}
				if(listener != null) {
					listener.onComplete();
				}
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			if(mState == PREPARING) {
				mp.start();
				mState = PLAYING;
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger2.debug("onError was called, what:%d, extra:%d", what, extra);
			releasePlayer();
			mState = IDLE;
			if(listener != null) {
				listener.onError(what);
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
		
	}
}
