package com.cyrano.client.config.abtest;

public class AbTestHolder {
    private static final AbTestHolder INSTANCE = new AbTestHolder();
    private volatile AbTestApi impl;

    private AbTestHolder() {
    }

    public static AbTestHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the implementation once, using double-checked locking. Volatile makes the published
     * instance visible to other threads. Callers must still call initialize themselves.
     */
    public AbTestApi getImpl() {
        if (impl == null) {
            synchronized (AbTestHolder.class) {
                if (impl == null) {
                    impl = new AbTestImpl();
                }
            }
        }
        return impl;
    }
}
