package com.cyrano.client.config.crash;

import com.cyrano.client.config.ConfigModule;

public interface CrashApi extends ConfigModule {
    /**
     * Passes a user nickname to the crash reporter.
     */
    void setUserNick(String nick);
}
