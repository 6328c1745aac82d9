package com.cyrano.client.player;

/**
 * Callbacks from AudioPlayer. onError receives MediaPlayer's what code.
 */
public interface PlayerListener {
	/*播放开始*/
	void onStart();
	/*播放暂停*/
	void onPause();
	/*播放停止*/
	void onStop();
	/*播放完毕*/
	void onComplete();
	/*播放错误*/
	void onError(int error);
}
