/*
 * Turns a linear RecyclerView layout into one-item-per-page paging with a PagerSnapHelper and
 * reports paging events to a VideoPageListener. Attaching to a window hooks the snap helper and a
 * child attach listener onto the RecyclerView, and detaching removes that listener. A selection is
 * reported when scrolling goes idle. A release is reported when a child view detaches, with the
 * sign of the last scroll step giving the direction.
 */
package com.cyrano.zaozao.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;

import com.cyrano.client.util.Logger2;

public class ViewPagerLayoutManager extends LinearLayoutManager {

	private PagerSnapHelper snapHelper;
	private RecyclerView recyclerView;
	private VideoPageListener pageListener;
	/**
	 * Last dx or dy passed to a scroll call; only its sign is read, when a child detaches.
	 */
	private int scrollDelta;

	public ViewPagerLayoutManager(Context context, int orientation) {
		super(context, orientation, false);
		init();
	}

	public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		init();
	}

	private void init() {
		snapHelper = new PagerSnapHelper();
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		// The snap helper is attached here rather than in init because it needs the RecyclerView.
		snapHelper.attachToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		// The next attach adds the listener again.
		view.removeOnChildAttachStateChangeListener(childAttachListener);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
	}

	@Override
	public void onScrollStateChanged(int state) {
		switch (state) {
			case RecyclerView.SCROLL_STATE_IDLE:
				View view = snapHelper.findSnapView(this);
				if (view != null) {
					final int positionIdle = getPosition(view);
					Logger2.debug("onScrollStateChanged:positionIdle:%d", positionIdle);

					// Fires only when exactly one child is laid out, that is, once a single page
					// fills the view after settling. isLastPage is true at the final position,
					// such as position 9 of 10 items.
					if (pageListener != null && getChildCount() == 1) {
						pageListener.onPageSelected(positionIdle, positionIdle == getItemCount() - 1);
					}
				}
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				snapHelper.findSnapView(this);
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				snapHelper.findSnapView(this);
				break;
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		scrollDelta = dy;
		return super.scrollVerticallyBy(dy, recycler, state);
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		scrollDelta = dx;
		return super.scrollHorizontallyBy(dx, recycler, state);
	}

	private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// Fires whenever a child attaches while the layout holds exactly one child, as when
			// the first page appears in an empty list.
			if (pageListener != null && getChildCount() == 1) {
				pageListener.onFirstPageAttached();
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {
			// A zero or positive delta, including before any scroll, reports the released page as
			// next; a negative delta reports it as previous.
			if (scrollDelta >= 0) {
				if (pageListener != null)
					pageListener.onPageReleased(true, getPosition(view));
			} else {
				if (pageListener != null)
					pageListener.onPageReleased(false, getPosition(view));
			}
		}
	};

	public void setPageListener(VideoPageListener listener) {
		pageListener = listener;
	}
}
