/*
 * Common setup entry point: each module gets the Application and AppConfig.
 */
package com.cyrano.client.config;

import android.app.Application;

public interface ConfigModule {
    void initialize(Application application, AppConfig appConfig);
}
