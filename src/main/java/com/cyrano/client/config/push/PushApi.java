package com.cyrano.client.config.push;

import com.cyrano.client.config.ConfigModule;

public interface PushApi extends ConfigModule {
    /**
     * Forwards to the push agent, so call it only after initialize.
     */
    void onAppStart();

    void addAlias(String alias);

    void removeAlias(String alias);

    void setListener(PushCallback listener);

    // MainActivity's call forms
    default void init() {
        onAppStart();
    }

    default void setCallback(PushCallback listener) {
        setListener(listener);
    }
}
