/*
 * Adds typed experiment lookups to the module setup call; each getter names a group, experiment
 * and variation and takes a fallback defVal.
 */
package com.cyrano.client.config.abtest;

import com.cyrano.client.config.ConfigModule;

public interface AbTestApi extends ConfigModule {
    String getString(String experimentGroupId, String experimentId, String designatedVariationName, String defVal);

    boolean getBoolean(String experimentGroupId, String experimentId, String designatedVariationName, boolean defVal);

    int getInt(String experimentGroupId, String experimentId, String designatedVariationName, int defVal);
}
