package com.cyrano.client.config.crash;

public class CrashHolder {
    private static final CrashHolder INSTANCE = new CrashHolder();
    private volatile CrashApi impl;

    private CrashHolder() {
    }

    public static CrashHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the implementation once, using double-checked locking. Volatile makes the published
     * instance visible to other threads. Callers must still call initialize.
     */
    public CrashApi getImpl() {
        if (impl == null) {
            synchronized (CrashHolder.class) {
                if (impl == null) {
                    impl = new CrashImpl();
                }
            }
        }
        return impl;
    }
}
