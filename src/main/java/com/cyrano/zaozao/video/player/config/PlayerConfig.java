/*
 * A plain holder of two flags that VideoPlayer reads: looping when it opens a player,
 * screenOnWhilePlaying on every state change.
 */
package com.cyrano.zaozao.video.player.config;

/**
 * Settings a VideoPlayer reads when it opens a video. Made by PlayerConfigBuilder.
 */
public class PlayerConfig {

    /**
     * Starts the video again at its end instead of reporting completion.
     */
    public boolean looping;

    /**
     * Keeps the screen on while the video plays.
     */
    public boolean screenOnWhilePlaying;

    /**
     * Package-private, so configs come from PlayerConfigBuilder; both flags start false.
     */
    PlayerConfig() {
    }
}
