/*
 * Holds the mode, app keys, scopes and client metadata that the social SDK reads at run time.
 * SocialConfig has only getters and a private constructor, so its values are set only through
 * Builder. Builder starts from defaults, takes its setters in any order and copies everything
 * across in build(). Extras given through putExtra or setGameId are collected in a JSONObject and
 * frozen into a JSON string at build time.
 */
package com.cyrano.socialsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialConfig {

    /**
     * Decides which server host SdkCore.getBaseUrl returns.
     */
    private Mode mode;
    private String mAppKey;
    private String wechatAppId;
    private String wechatAppSecret;
    private String wechatScope;
    private String qqAppId;
    private String weiboAppKey;
    private String weiboRedirectUrl;
    private String weiboScope;
    private String qqAppKey;
    private String qqScope;
    private String platformId;
    /**
     * JSON text of the builder's extras, for example {"game_id":"42"} after setGameId("42").
     * SdkCore sends it encrypted as clientInfo.
     */
    private String clientExtras;

    private SocialConfig() {
    }

    public Mode getMode() {
        return mode;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getWechatAppSecret() {
        return wechatAppSecret;
    }

    public String getWechatScope() {
        return wechatScope;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public String getWeiboScope() {
        return weiboScope;
    }

    public String getQqAppKey() {
        return qqAppKey;
    }

    public String getQqScope() {
        return qqScope;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getClientExtras() {
        return clientExtras;
    }

    public static class Builder {

        /**
         * Defaults to TES, so a builder that never calls setMode targets the test host.
         */
        private Mode mode = Mode.TES;
        private String mAppKey = "";
        private String wechatAppId = "";
        private String wechatAppSecret = "";
        /**
         * wechatScope, weiboRedirectUrl, weiboScope, qqAppKey and qqScope have no setter, so every
         * built config carries these defaults.
         */
        private String wechatScope = "snsapi_userinfo";
        private String qqAppId = "";
        private String weiboAppKey = "";
        private String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
        /**
         * Produces one comma-separated list with no trailing comma, because the last item is
         * appended without one.
         */
        private String weiboScope = new StringBuilder()
                .append("email,")
                .append("direct_messages_read,")
                .append("direct_messages_write,")
                .append("friendships_groups_read,")
                .append("friendships_groups_write,")
                .append("statuses_to_me_read,")
                .append("follow_app_official_microblog,")
                .append("invitation_write")
                .toString();
        private String qqAppKey = "";
        private String qqScope = "all";
        private String platformId = "";
        private JSONObject extras = new JSONObject();

        public Builder setMode(SocialConfig.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        public Builder setWechatAppId(String appId) {
            this.wechatAppId = appId;
            return this;
        }

        public Builder setWechatAppSecret(String appSecret) {
            this.wechatAppSecret = appSecret;
            return this;
        }

        public Builder setQqAppId(String appId) {
            this.qqAppId = appId;
            return this;
        }

        public Builder setWeiboAppKey(String appKey) {
            this.weiboAppKey = appKey;
            return this;
        }

        public Builder setPlatformId(String platformId) {
            this.platformId = platformId;
            return this;
        }

        /**
         * Stored as the game_id extra instead of a field, so it reaches the server only inside
         * clientExtras.
         */
        public Builder setGameId(String gameId) {
            putExtra("game_id", gameId);
            return this;
        }

        /**
         * A later call with the same key overwrites the earlier value, and a null value removes
         * the key. JSONException is swallowed, so a failed put leaves the extras as they were and
         * the builder still usable.
         */
        public Builder putExtra(String key, String value) {
            try {
                extras.put(key, value);
            } catch (JSONException e) {
                /* ignored */
            }
            return this;
        }

        public SocialConfig build() {
            SocialConfig config = new SocialConfig();
            config.mode = mode;
            config.mAppKey = mAppKey;
            config.wechatAppId = wechatAppId;
            config.wechatAppSecret = wechatAppSecret;
            config.wechatScope = wechatScope;
            config.qqAppId = qqAppId;
            config.weiboAppKey = weiboAppKey;
            config.weiboRedirectUrl = weiboRedirectUrl;
            config.weiboScope = weiboScope;
            config.qqAppKey = qqAppKey;
            config.qqScope = qqScope;
            config.platformId = platformId;
            // Serialising here means that later putExtra calls on the same builder do not change a
            // config that has already been built.
            config.clientExtras = extras.toString();
            return config;
        }

    }

    /**
     * Each value selects one host in SdkCore.getBaseUrl.
     */
    public enum Mode {
        TES,
        PUB,
        REL
    }

}
