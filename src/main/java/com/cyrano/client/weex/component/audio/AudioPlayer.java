/*
 * Keeps one lazily built player behind a process-wide singleton. play creates the player on first
 * use and stops any current playback before starting the new file. pausePlay and stopPlay do
 * nothing until a player exists. release frees the player and clears the field, so the next play
 * builds a fresh one.
 */
package com.cyrano.client.weex.component.audio;

import com.cyrano.client.player.PlayerListener;

public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private com.cyrano.client.player.AudioPlayer player;

    private AudioPlayer() {

    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void play(String file, PlayerListener listener) {
        if (player == null) {
            player = new com.cyrano.client.player.AudioPlayer();
        }
        // Stopping first means a new play call replaces whatever is playing instead of overlapping
        // it.
        if (player.isPlaying()) {
            player.stopPlay();
        }
        player.play(file, listener);
    }

    public void pausePlay() {
        if (player != null) {
            player.pausePlay();
        }
    }

    public void stopPlay() {
        if (player != null) {
            player.stopPlay();
        }
    }

    public void release() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
    }
}
