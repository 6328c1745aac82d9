/*
 * Fills one PlayerConfig and hands it out; without withDefaults both flags stay false, which is
 * what VideoPlayer uses by default.
 */
package com.cyrano.zaozao.video.player.config;

/**
 * Builds a PlayerConfig. withDefaults() gives the video stream's settings: the video loops and the
 * screen stays on while it plays.
 */
public class PlayerConfigBuilder {

    private PlayerConfig config = new PlayerConfig();

    public PlayerConfigBuilder withDefaults() {
        config.looping = true;
        config.screenOnWhilePlaying = true;
        return this;
    }

    /**
     * Returns the same object on every call, so a later withDefaults also changes configs already
     * built by this builder.
     */
    public PlayerConfig build() {
        return config;
    }
}
