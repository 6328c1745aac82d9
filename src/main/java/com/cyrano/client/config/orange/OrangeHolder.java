package com.cyrano.client.config.orange;

public class OrangeHolder {
    private static final OrangeHolder INSTANCE = new OrangeHolder();
    private volatile OrangeApi impl;

    private OrangeHolder() {
    }

    public static OrangeHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the implementation once, using double-checked locking. Volatile makes the published
     * instance visible to other threads. Callers must still call initialize.
     */
    public OrangeApi getImpl() {
        if (impl == null) {
            synchronized (OrangeHolder.class) {
                if (impl == null) {
                    impl = new OrangeImpl();
                }
            }
        }
        return impl;
    }
}
