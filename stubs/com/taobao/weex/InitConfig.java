/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/** The engine's start settings; the stand-in's plain render loads nothing, so the adapters are not kept. */
public class InitConfig {
    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
