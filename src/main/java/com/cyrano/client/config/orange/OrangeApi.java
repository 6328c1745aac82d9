/*
 * Module setup plus a forced update check on the config library.
 */
package com.cyrano.client.config.orange;

import com.cyrano.client.config.ConfigModule;

public interface OrangeApi extends ConfigModule {
    void forceCheckUpdate();
}
