/*
 * Starts the A/B testing library from AppConfig and answers typed experiment lookups through it.
 * initialize picks the library environment from the config mode and takes the debug flag from
 * Logger2. Each getter resolves a variation from the three names it is given and returns defVal
 * when that result is null.
 */
package com.cyrano.client.config.abtest;

import android.app.Application;

import com.alibaba.ut.abtest.UTABEnvironment;
import com.cyrano.client.config.AppConfig;
import com.cyrano.client.util.Logger2;

public class AbTestImpl implements AbTestApi {
    @Override
    public void initialize(Application application, AppConfig appConfig) {
        // Product is the default, so mode 0, and any value other than 1 or 2, gets it; for
        // example, mode 2 selects Daily.
        UTABEnvironment env = UTABEnvironment.Product;
        int mode = appConfig.getMode();
        if (mode == 1) {
            env = UTABEnvironment.Prepare;
        } else if (mode == 2) {
            env = UTABEnvironment.Daily;
        }
        com.alibaba.ut.abtest.b_2.a(application,
                com.alibaba.ut.abtest.b_2.a()
                        .a(Logger2.isDebug())
                        .a(env)
                        .a());
    }

    @Override
    public String getString(String experimentGroupId, String experimentId, String designatedVariationName, String defVal) {
        final com.alibaba.ut.abtest.c variation = com.alibaba.ut.abtest.b_2.a(experimentGroupId, experimentId).a(designatedVariationName);
        // A null variation returns defVal unchanged; getBoolean and getInt below follow the same
        // rule.
        return variation != null ? variation.H(defVal) : defVal;
    }

    @Override
    public boolean getBoolean(String experimentGroupId, String experimentId, String designatedVariationName, boolean defVal) {
        final com.alibaba.ut.abtest.c variation = com.alibaba.ut.abtest.b_2.a(experimentGroupId, experimentId).a(designatedVariationName);
        return variation != null ? variation.o(defVal) : defVal;
    }

    @Override
    public int getInt(String experimentGroupId, String experimentId, String designatedVariationName, int defVal) {
        final com.alibaba.ut.abtest.c variation = com.alibaba.ut.abtest.b_2.a(experimentGroupId, experimentId).a(designatedVariationName);
        return variation != null ? variation.Y(defVal) : defVal;
    }
}
