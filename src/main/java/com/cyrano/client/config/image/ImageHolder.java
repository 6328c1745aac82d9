package com.cyrano.client.config.image;

public class ImageHolder {
    private static final ImageHolder INSTANCE = new ImageHolder();
    private volatile ImageApi impl;

    private ImageHolder() {
    }

    public static ImageHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the implementation once, using double-checked locking. Volatile makes the published
     * instance visible to other threads. Callers must still call initialize.
     */
    public ImageApi getImpl() {
        if (impl == null) {
            synchronized (ImageHolder.class) {
                if (impl == null) {
                    impl = new ImageImpl();
                }
            }
        }
        return impl;
    }
}
