package com.taobao.phenix.compat;

import com.taobao.fresco.disk.cache.CacheKey;

/**
 * CacheKey implementation which also serves as the cache key for Fresco.
 * 供 Fresco implementation 使用的 CacheKey
 */
public class SimpleCacheKey implements CacheKey {

    private final String mKey;

    public SimpleCacheKey(String key, int catalog) {
        // The key is the catalog number appended to the key string, so "img" with catalog 12 gives
        // "img12"; equality and hashing use only this combined string.
        mKey = key + catalog;
    }

    @Override
    public String toString() {
        return mKey;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SimpleCacheKey) {
            SimpleCacheKey ck = (SimpleCacheKey) o;
            return this.mKey.equals(ck.mKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }
}
