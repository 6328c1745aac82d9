/*
 * Makes a new drawable over another chain drawable's bitmap and cache keys. When the source is a
 * RecyclableBitmapDrawable, it registers itself on that source as a bound reference. It then
 * records each view callback that draws it in a weak map. release() drops a view, and once none
 * remain it releases this drawable from the source as a user. For non-recyclable sources, both
 * draw and release skip that bookkeeping.
 */
package com.taobao.phenix.cache.memory;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Standalone Bitmap without recycling
 *
 * Once this Drawable don't have any referrers, it should be collected or got recycled by GC
 * so the delegated RecyclableBitmapDrawable should be released as soon as possible
 */
public class NotSharedBitmapDrawable extends ChainBitmapDrawable {
    private final boolean mRecyclable;
    /**
     * Both this field and mBindReferences stay null unless mRecyclable, so every use is guarded by
     * that flag.
     */
    private RecyclableBitmapDrawable mBoundRecyclableDrawable;
    private Map<Object, Object> mBindReferences;

    public NotSharedBitmapDrawable(ChainBitmapDrawable drawable) {
        super(drawable.getMemoryCacheKey(), drawable.getDiskCacheKey(), drawable.getDiskCacheCatalog(),
                drawable.getDiskPriority(), null, drawable.getBitmap());
        mRecyclable = drawable instanceof RecyclableBitmapDrawable;
        if (mRecyclable) {
            mBoundRecyclableDrawable = (RecyclableBitmapDrawable) drawable;
            // While this binding stays on the source, the source cannot complete its user release
            // until releaseFromUser(this) removes it.
            mBoundRecyclableDrawable.bindReference(this);
            mBindReferences = new WeakHashMap<Object, Object>();
        }
    }

    public void release(View bind) {
        if (mRecyclable) {
            if (bind != null) {
                mBindReferences.remove(bind);
            } else if (mBindReferences.size() == 1) {
                mBindReferences.clear();
            }
            if (mBindReferences.isEmpty()) {
                mBoundRecyclableDrawable.releaseFromUser(this);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mRecyclable) {
            Drawable.Callback callback = getCallback();
            if (callback != null) {
                // The map has weak keys, so views that are garbage collected drop out even if
                // release is never called for them.
                mBindReferences.put(callback, this);
            }
        }
    }
}
