/*
 * Adapts the config listener callback to RemoteConfigHandler, forwarding each updated namespace
 * and dropping the first-load flag.
 */
package anetwork.channel.config;

import com.taobao.orange.OrangeConfigListenerV1;

class ConfigListener implements OrangeConfigListenerV1 {
    final RemoteConfigHandler target;

    ConfigListener(RemoteConfigHandler target) {
        this.target = target;
    }

    @Override
    public void onConfigUpdate(String ns, boolean firstLoad) {
        target.onConfigUpdate(ns);
    }
}
