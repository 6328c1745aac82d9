/*
 * Scroller whose scrolls always last the configured duration, which is 800 ms unless setDuration
 * changes it.
 */
package com.cyrano.zaozao.widget.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that gives every page change the same duration (the banner's scroll duration).
 */
public class BannerScroller extends Scroller {

    private int duration = 800;

    public BannerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The duration the caller asks for is dropped, so every scroll of this scroller takes the
        // same time.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
