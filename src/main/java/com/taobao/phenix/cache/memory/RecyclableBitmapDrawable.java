package com.taobao.phenix.cache.memory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.taobao.phenix.common.UnitedLog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Enable bitmap to be bound with multiple views besides this Drawable can be re-used
 *
 * The Bitmap under this Drawable is handed to the DrawableRecycleListener only after the
 * Drawable has been released both from cache and from user, and the Bitmap's reference
 * count has gone down to 0.
 */
public class RecyclableBitmapDrawable extends ChainBitmapDrawable {
    /**
     * Counts, per Bitmap, how many drawables were constructed with it and not yet released. Weak
     * keys let collected bitmaps drop out. Read and written only while holding the map itself.
     */
    private static final Map<Bitmap, Integer> sBitmapReferences = new WeakHashMap<Bitmap, Integer>(300);

    public static final int RELEASE_FROM_USER = 1;
    public static final int RELEASE_FROM_CACHE = 2;
    /**
     * The value is 3: both the user bit and the cache bit must be set before anything is recycled.
     */
    public static final int RELEASED = RELEASE_FROM_CACHE | RELEASE_FROM_USER;

    public static interface DrawableRecycleListener {
        /**
         * Invoked if the Drawable and its Bitmap should be recycled.
         * @param drawable Drawable
         */
        void recycle(RecyclableBitmapDrawable drawable);
    }

    private DrawableRecycleListener mDrawableRecycleListener;
    private int mReleaseState = 0;
    // Set once this drawable has counted its Bitmap down, so a repeated release counts it only once.
    private boolean mCountedDown;
    private final Map<Object, Object> mBindReferences;

    public RecyclableBitmapDrawable(String memKey, String diskKey,
            int diskCatalog, int diskPriority, Resources resources, Bitmap bitmap) {
        super(memKey, diskKey, diskCatalog, diskPriority, resources, bitmap);
        if (bitmap != null) {
            synchronized (sBitmapReferences) {
                Integer count = sBitmapReferences.get(bitmap);
                // Each constructor call with the same Bitmap adds one. A first drawable stores 1.
                count = (count == null) ? 1 : count + 1;
                sBitmapReferences.put(bitmap, count);
                UnitedLog.d("CacheAndPool", "new %s, bitmap=%s, reference count=%d", this, bitmap, count);
            }
        }
        mBindReferences = new WeakHashMap<Object, Object>();
    }

    public void setDrawableRecycleListener(DrawableRecycleListener drawableRecycleListener) {
        this.mDrawableRecycleListener = drawableRecycleListener;
    }

    public void bindReference(Object object) {
        // The map serves as a weak set; the value is always this.
        mBindReferences.put(object, this);
    }

    /**
     * Releases the user reference bound through this Drawable's own callback
     */
    @Deprecated
    public synchronized void releaseFromUser() {
        // the Drawable's callback is used as the bound reference
        releaseBindReference(getCallback());
    }
    @Deprecated
    public synchronized void releaseFromUser(View bound) {
        releaseBindReference(bound);
    }
    public synchronized void releaseFromUser(Object bound) {
        releaseBindReference(bound);
    }
    private void releaseBindReference(Object bind) {
        if (bind != null) {
            mBindReferences.remove(bind);
        } else if (mBindReferences.size() == 1) {
            mBindReferences.clear();
        }
        // The user bit is set only once no binding remains. release() runs either way, but it acts
        // only when both bits are set.
        if (mBindReferences.isEmpty()) {
            mReleaseState |= RELEASE_FROM_USER;
            UnitedLog.d("CacheAndPool", "user releasing success, state=%d, drawable=%s", mReleaseState, this);
        } else {
            UnitedLog.i("CacheAndPool", "user releasing failed, state=%d, drawable=%s", mReleaseState, this);
        }
        release();
    }

    public synchronized void resetState() {
        if (mReleaseState != 0) {
            mReleaseState = 0;
            UnitedLog.d("CacheAndPool", "reset state=%d after releasing happened, drawable=%s", mReleaseState, this);
        }
    }

    public synchronized void releaseFromCache(boolean result) {
        // This acts only when the result differs from the current cache bit. A false result clears
        // every bit, including the user bit.
        if (((mReleaseState & RELEASE_FROM_CACHE) > 0) != result) {
            if (result) {
                mReleaseState |= RELEASE_FROM_CACHE;
            } else {
                mReleaseState = 0;
                UnitedLog.d("CacheAndPool", "reset state=%d when not released in cache, drawable=%s", mReleaseState, this);
            }
        }
        UnitedLog.d("CacheAndPool", "release from cache, result=%B, state=%d, drawable=%s", result, mReleaseState, this);
        release();
    }

    private void release() {
        // Requires both release sources. Either one alone leaves the Bitmap untouched.
        if (mReleaseState == RELEASED && !mCountedDown) {
            mCountedDown = true;
            Bitmap bitmap = getBitmap();
            if (bitmap != null) {
                synchronized (sBitmapReferences) {
                    Integer count = sBitmapReferences.get(bitmap);
                    // A Bitmap with no entry, such as one already removed, is not counted down again.
                    if (count != null) {
                        count = count - 1;
                        sBitmapReferences.put(bitmap, count);
                        UnitedLog.d("CacheAndPool", "count down references, count=%d, bitmap=%s, drawable=%s", count, bitmap, this);
                        // Going from 1 to 0 removes the entry. The listener is called only if the
                        // Bitmap is not already recycled and a listener is set.
                        if (count == 0) {
                            sBitmapReferences.remove(bitmap);
                            if (!bitmap.isRecycled() && mDrawableRecycleListener != null) {
                                UnitedLog.d("CacheAndPool", "recycle this bitmap=%s, drawable=%s", bitmap, this);
                                mDrawableRecycleListener.recycle(this);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            // Every callback that draws this becomes a binding that must be released before the
            // user bit can be set.
            mBindReferences.put(callback, this);
        }
    }
}
