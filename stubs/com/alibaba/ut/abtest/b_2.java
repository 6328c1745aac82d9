/* Stand-in for UT-ABTest (com.alibaba.ut.abtest, a remote experiment service, not rebuilt here): variations
 * come from a table held here, which a run fills with b_2.setVariation(...); no variation means the caller
 * keeps its default. See README, "Stand-ins". */
package com.alibaba.ut.abtest;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final Map<String, String> table = new HashMap<String, String>();

    /** Sets (value non-null) or removes the variation of an experiment; for runs and tests. */
    public static void setVariation(String group, String experiment, String variation, String value) {
        synchronized (table) {
            if (value == null) {
                table.remove(key(group, experiment, variation));
            } else {
                table.put(key(group, experiment, variation), value);
            }
        }
    }

    public static void clearVariations() {
        synchronized (table) {
            table.clear();
        }
    }

    public static void a(Application application, Config config) {
    }

    public static Builder a() {
        return new Builder();
    }

    public static Experiment a(String group, String experiment) {
        return new Experiment(group, experiment);
    }

    private static String key(String group, String experiment, String variation) {
        return group + "\u0000" + experiment + "\u0000" + variation;
    }

    /** The start settings (debug, environment); variations come from the table, so the stand-in keeps none. */
    public static class Config {
    }

    public static class Builder {
        private final Config config = new Config();

        public Builder a(boolean debug) {
            return this;
        }

        public Builder a(UTABEnvironment environment) {
            return this;
        }

        public Config a() {
            return config;
        }
    }

    public static class Experiment {
        private final String group;
        private final String experiment;

        Experiment(String group, String experiment) {
            this.group = group;
            this.experiment = experiment;
        }

        /** The variation, or null when the table has none. */
        public c a(String variation) {
            String value;
            synchronized (table) {
                value = table.get(key(group, experiment, variation));
            }
            return value == null ? null : new c(value);
        }
    }
}
