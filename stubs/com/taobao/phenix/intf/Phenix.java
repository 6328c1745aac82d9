/* Stand-in for Phenix (com.taobao.phenix, an image loader, not rebuilt here): load(url).into(view) fetches the
 * URL over okhttp (through ServerSetting.rewrite), keeps the bytes in a size-capped disk cache and the bitmap in
 * a memory cache, and sets the decoded bitmap on the main thread unless the view has been given another URL
 * since. See README, "Stand-ins". */
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.taobao.phenix.compat.NonCatalogDiskCacheSupplier;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class Phenix {
    private static final Phenix instance = new Phenix();

    final OkHttpClient client = new OkHttpClient();
    final ExecutorService executor = Executors.newFixedThreadPool(2);
    final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each view was last asked to show. */
    final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
    Context context;
    File diskDir;
    long diskMaxSize = 10 * 1024 * 1024;

    public static Phenix instance() {
        return instance;
    }

    public Phenix with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public DiskCacheBuilder diskCacheBuilder() {
        return new DiskCacheBuilder();
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(this, url);
    }

    public class DiskCacheBuilder {
        public DiskCacheBuilder with(NonCatalogDiskCacheSupplier supplier) {
            if (context != null) {
                diskDir = supplier.get(context);
            }
            return this;
        }

        /** priority: the cache's priority (one cache here, so unused); size: its cap in bytes. */
        public DiskCacheBuilder maxSize(int priority, int size) {
            diskMaxSize = size;
            return this;
        }
    }
}
