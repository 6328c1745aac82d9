/*
 * ScrollView that passes each scroll change, with the new and old offsets, to one optional
 * listener after its own handling.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a listener.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollChangeListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    /**
     * Holds one listener at a time: setting another replaces it, and null stops the reports.
     */
    private ScrollChangeListener scrollChangeListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base handling runs first; the listener only observes the change.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
