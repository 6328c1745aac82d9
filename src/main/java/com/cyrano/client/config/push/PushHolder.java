package com.cyrano.client.config.push;

public class PushHolder {
    private static final PushHolder INSTANCE = new PushHolder();
    private volatile PushApi impl;

    private PushHolder() {
    }

    public static PushHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the implementation once, using double-checked locking. Volatile makes the instance
     * visible to other threads. Call initialize before use.
     */
    public PushApi getImpl() {
        if (impl == null) {
            synchronized (PushHolder.class) {
                if (impl == null) {
                    impl = new PushImpl();
                }
            }
        }
        return impl;
    }
}
