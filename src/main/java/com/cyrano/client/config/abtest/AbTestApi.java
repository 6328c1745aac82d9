package com.cyrano.client.config.abtest;

import com.cyrano.client.config.ConfigModule;

/**
 * Typed variation lookups. Each returns the caller's default when no variation is found.
 */
public interface AbTestApi extends ConfigModule {
    String getString(String experimentGroupId, String experimentId, String designatedVariationName, String defVal);

    boolean getBoolean(String experimentGroupId, String experimentId, String designatedVariationName, boolean defVal);

    int getInt(String experimentGroupId, String experimentId, String designatedVariationName, int defVal);

    // The weex "abtest" module's call forms, same argument order.
    default String bucket(String experimentGroupId, String experimentId, String designatedVariationName, String defVal) {
        return getString(experimentGroupId, experimentId, designatedVariationName, defVal);
    }

    default boolean bucket(String experimentGroupId, String experimentId, String designatedVariationName, boolean defVal) {
        return getBoolean(experimentGroupId, experimentId, designatedVariationName, defVal);
    }

    default int bucket(String experimentGroupId, String experimentId, String designatedVariationName, int defVal) {
        return getInt(experimentGroupId, experimentId, designatedVariationName, defVal);
    }
}
