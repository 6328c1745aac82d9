/*
 * Holds the client's startup settings as a read-only object that can only be made through the
 * nested Builder, because the constructor is private and there are no setters. The Builder
 * collects values through chained setters, and build() copies them into a new Config, so later
 * setter calls on the same Builder never change a Config already built. Fields left unset keep the
 * Builder's defaults: version "0.0.0", mode REL, debuggable false, and null for every string.
 */
package com.cyrano.client.foundation;

public class Config {
    private String appKey;
    private String version;
    private String channel;
    private Mode mode;
    private boolean debuggable;
    private String deviceId;
    private String userId;

    private Config() {

    }

    public String getAppKey() {
        return appKey;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String appKey;
        /**
         * This default applies only while setVersion is never called; passing null to setVersion
         * replaces it with null.
         */
        private String version = "0.0.0";
        private String channel;
        private Mode mode = Mode.REL;
        private boolean debuggable;
        private String deviceId;
        private String userId;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Nothing is checked here, so a missing appKey or a null mode passed to setMode reaches
         * the Config unchanged; one Builder can build several independent Configs.
         */
        public Config build() {
            Config config = new Config();
            config.appKey = appKey;
            config.version = version;
            config.channel = channel;
            config.mode = mode;
            config.debuggable = debuggable;
            config.deviceId = deviceId;
            config.userId = userId;

            return config;
        }
    }

    public static enum Mode {
        TES,
        PUB,
        REL,
    }
}
