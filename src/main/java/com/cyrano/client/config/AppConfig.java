/*
 * Holds the startup settings that the config modules read in initialize: keys, channel,
 * environment mode and two feature flags. The constructor is private and there are no setters, so
 * instances come only from the nested Builder and do not change once built. A caller sets what it
 * needs on a Builder and calls build; strings left unset stay null and booleans stay false.
 */
package com.cyrano.client.config;

public class AppConfig {
    private String appId;
    private String appKey;
    private String channel;
    /**
     * Environment selector, kept to 0, 1 or 2 by Builder.setMode; AbTestImpl maps 1 and 2 to its
     * non-production environments, and OrangeImpl passes the number straight to setEnv.
     */
    private int mode;
    private boolean crashReportEnabled;
    private String umengAppKey;
    private String umengSecret;
    private boolean trackingEnabled;

    private AppConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public int getMode() {
        return mode;
    }

    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public String getUmengSecret() {
        return umengSecret;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private String channel;
        /**
         * Stays 0 when setMode is never called, the same value that out-of-range input gets.
         */
        private int mode = 0;
        private boolean crashReportEnabled;
        private String umengAppKey;
        private String umengSecret;
        private boolean trackingEnabled;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        // only 1 and 2 are accepted, anything else falls back to 0
        public Builder setMode(int mode) {
            if (mode == 1) {
                this.mode = 1;
            } else if (mode == 2) {
                this.mode = 2;
            } else {
                this.mode = 0;
            }
            return this;
        }

        public Builder setCrashReportEnabled(boolean crashReportEnabled) {
            this.crashReportEnabled = crashReportEnabled;
            return this;
        }

        public Builder setUmengAppKey(String umengAppKey) {
            this.umengAppKey = umengAppKey;
            return this;
        }

        public Builder setUmengSecret(String umengSecret) {
            this.umengSecret = umengSecret;
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        /**
         * Copies each current builder field into a new instance, so one builder can produce
         * several configs, and later setter calls leave configs already built unchanged.
         */
        public AppConfig build() {
            AppConfig appConfig = new AppConfig();
            appConfig.appId = appId;
            appConfig.appKey = appKey;
            appConfig.channel = channel;
            appConfig.mode = mode;
            appConfig.crashReportEnabled = crashReportEnabled;
            appConfig.umengAppKey = umengAppKey;
            appConfig.umengSecret = umengSecret;
            appConfig.trackingEnabled = trackingEnabled;
            return appConfig;
        }
    }

}
