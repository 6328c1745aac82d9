/*
 * Holds the speech-recognition settings that RecognizeWorker copies into each new recognizer. In
 * the shown code an AsrConfig is made only by Builder.build, which copies the builder's values
 * into a fresh instance. The token is not part of the builder; code in the same package fills it
 * in later through setToken.
 */
package com.cyrano.client.speech.asr;

public class AsrConfig {

    private String appKey;
    private long maxStartSilence;
    private long maxEndSilence;
    private boolean punctuation;
    private boolean voiceDetection;
    /**
     * Null after build; it is set from a token request and read each time a recognizer is created.
     */
    private String token;

    private AsrConfig() {

    }

    public String getAppKey() {
        return appKey;
    }

    public long getMaxStartSilence() {
        return maxStartSilence;
    }

    public long getMaxEndSilence() {
        return maxEndSilence;
    }

    public boolean isPunctuation() {
        return punctuation;
    }

    public boolean isVoiceDetection() {
        return voiceDetection;
    }

    String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    /**
     * Fields left unset keep Java defaults: null app key, zero silence limits, and punctuation and
     * voice detection off.
     */
    public static class Builder {

        private String appKey;
        private long maxStartSilence;
        private long maxEndSilence;
        private boolean punctuation;
        private boolean voiceDetection;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setMaxStartSilence(long maxStartSilence) {
            this.maxStartSilence = maxStartSilence;
            return this;
        }

        public Builder setMaxEndSilence(long maxEndSilence) {
            this.maxEndSilence = maxEndSilence;
            return this;
        }

        public Builder setPunctuation(boolean punctuation) {
            this.punctuation = punctuation;
            return this;
        }

        public Builder setVoiceDetection(boolean voiceDetection) {
            this.voiceDetection = voiceDetection;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so later setter calls do
         * not change configs already built.
         */
        public AsrConfig build() {
            AsrConfig config = new AsrConfig();
            config.appKey = this.appKey;
            config.maxStartSilence = this.maxStartSilence;
            config.maxEndSilence = this.maxEndSilence;
            config.punctuation = this.punctuation;
            config.voiceDetection = this.voiceDetection;
            return config;
        }
    }
}
