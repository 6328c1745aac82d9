/*
 * A ScrollView whose single child can be dragged past the top or bottom edge with damping, slides
 * back on release, and reports a page change when the damped pull passes 150px. A down event
 * records whether the content starts at an edge, moves shift the child from the rest bounds saved
 * in onLayout, and up or cancel restores it. Every event still goes on to the ScrollView
 * afterwards, so normal scrolling keeps working. Scroll offsets are also forwarded to an optional
 * listener.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class FlexScrollView extends ScrollView {
    public interface PageChangedListener {
        void onNextPage();

        void onPrevPage();
    }

    public interface ScrollListener {
        void onScrolled(int offsetY);
    }
    /**
     * First child, taken once in onFinishInflate; while it is null dispatchTouchEvent passes
     * events straight through with no pulling.
     */
    private View contentView;

    /**
     * Resting bounds of the child after the latest layout; each pulled position is an offset from
     * them, and release snaps back to them.
     */
    private Rect originalRect = new Rect();
    private boolean atTop = false;
    private boolean atBottom = false;
    private float touchStartY;
    /**
     * Damped pull distance from the latest pulling move; the up branch reads it to choose the page
     * direction.
     */
    private int offset;
    private PageChangedListener pageChangedListener;
    private ScrollListener scrollListener;
    private boolean isPulling = false;


    public FlexScrollView(Context context) {
        super(context);
    }


    public FlexScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangedListener(PageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is used, matching ScrollView's one-child model.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            // Read after super has placed the child, so these are its real unpulled bounds.
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While the content is away from both edges, the start point follows the finger,
                // so the pull distance counts only from the moment an edge is reached.
                if (!atTop && !atBottom) {
                    touchStartY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    break;
                }
                boolean pulling = false;
                // Positive when the finger has moved down since the start point.
                int deltaY = (int) (ev.getY() - touchStartY);
                if (atTop && deltaY > 0) {
                    pulling = true;
                } else if (atBottom && deltaY < 0) {
                    pulling = true;
                } else if (atBottom && atTop) {
                    pulling = true;
                }
                if (pulling) {
                    // Only 30% of the finger travel moves the child; for example a 200px drag
                    // gives an offset of 60.
                    offset = (int) (deltaY * 0.3f);
                    contentView.layout(
                            originalRect.left,
                            originalRect.top + offset,
                            originalRect.right,
                            originalRect.bottom + offset
                    );
                    isPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    // Built before the layout reset, while getTop() still holds the pulled
                    // position; it slides from the pulled offset back to the resting place.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
                    animation.setDuration(100);
                    contentView.startAnimation(animation);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    atTop = false;
                    atBottom = false;
                    isPulling = false;
                    if (pageChangedListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
                        // offset is the damped distance, so passing 150 takes a raw drag of over
                        // 500px. A downward pull gives the previous page and an upward pull the
                        // next. A cancelled gesture only springs back.
                        if (offset > 150) {
                            pageChangedListener.onPrevPage();
                        } else if (offset < -150) {
                            pageChangedListener.onNextPage();
                        }
                    }
                }
                break;
        }
        // Passed on in every case, so the ScrollView still handles scrolling and flinging.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // True at scroll 0, or when the content height is less than the view height plus the
        // scroll.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        // True once the visible bottom reaches the end of the content; for example content 1000,
        // view 800, scrollY 200 gives 1000 <= 1000.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // t is the new vertical scroll position in pixels.
            scrollListener.onScrolled(t);
        }
    }
}
