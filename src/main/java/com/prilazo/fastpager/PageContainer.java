/*
 * Stack of pages shown as stacked full-size views. startPage creates a page, pauses the old top
 * and slides the new page in. Closing a page destroys it, may hand a result to the page below and
 * resumes the new top. Once transitions end, only the top page is resumed and visible. resume and
 * pause follow the host, and destroy tears down every page from the top.
 */
package com.prilazo.fastpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prilazo.fastpager.animation.TransformType;
import com.prilazo.fastpager.transformer.BasePageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 页面栈。最上面的页面可见并处于 resume 状态，下面的页面暂停并隐藏。
 */
public class PageContainer extends FrameLayout {

	private static final long TRANSITION_DURATION = 250;

	private final List<BaseWebPage> pages = new ArrayList<>();
	/**
	 * Example: with five pages and limit 1, the views of pages 3 and 4 stay attached, and pages 0
	 * to 2 are detached.
	 */
	private int offscreenPageLimit = 1; // 栈顶之下保留视图的页面数
	/**
	 * Follows resume and pause, so a page pushed or uncovered while the host is paused is not
	 * resumed until resume is called.
	 */
	private boolean resumed;

	public PageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pages deeper than limit below the top have their views detached until they come back up.
	 */
	public void setOffscreenPageLimit(int limit) {
		offscreenPageLimit = limit;
		syncViews(true);
	}

	public int getCount() {
		return pages.size();
	}

	public BaseWebPage getPage(int index) {
		return pages.get(index);
	}

	public void startPage(Class<? extends BaseWebPage> pageClass, Bundle args) {
		BaseWebPage page = BasePage.create(pageClass);
		page.setContainer(this);
		if (!pages.isEmpty()) {
			// The old top is paused before the new page is created, so two pages are never resumed
			// at the same time.
			pages.get(pages.size() - 1).performPause();
		}
		page.performCreate(args);
		pages.add(page);
		// Runs after onCreate has set the content view. false keeps the page below visible behind
		// the entering page until the animation ends, and only then is that page hidden.
		syncViews(false);
		if (resumed) {
			page.performResume();
		}
		transit(page.getContentView(), transformerOf(page), true, new Runnable() {
			@Override
			public void run() {
				syncViews(true);
			}
		});
	}

	public void removePage(BasePage page) {
		closePage(page, false, 0, null);
	}

	public void removePageWithResult(BasePage page, int resultCode, Intent data) {
		closePage(page, true, resultCode, data);
	}

	/**
	 * Back: the top page may keep itself open (confirmExit); back on the last page closes the
	 * activity.
	 */
	public void backPage() {
		if (!pages.isEmpty()) {
			BaseWebPage top = pages.get(pages.size() - 1);
			if (top.confirmExit()) {
				return;
			}
			// When only one page is left, back finishes the activity instead of closing the page.
			if (pages.size() > 1) {
				removePage(top);
				return;
			}
		}
		finishActivity();
	}

	/**
	 * The Activity's results go to the top page.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (!pages.isEmpty()) {
			deliverResult(pages.get(pages.size() - 1), requestCode, data);
		}
	}

	public void resume() {
		resumed = true;
		if (!pages.isEmpty()) {
			pages.get(pages.size() - 1).performResume();
		}
	}

	public void pause() {
		resumed = false;
		if (!pages.isEmpty()) {
			pages.get(pages.size() - 1).performPause();
		}
	}

	public void destroy() {
		resumed = false;
		for (int i = pages.size() - 1; i >= 0; i--) {
			pages.get(i).performDestroy();
		}
		pages.clear();
		removeAllViews();
	}

	private void closePage(BasePage page, boolean hasResult, int resultCode, Intent data) {
		int index = pages.indexOf(page);
		// A page that is not in the stack, such as one already closed, is ignored, so closing a
		// page twice does nothing.
		if (index < 0) {
			return;
		}
		boolean top = index == pages.size() - 1;
		BaseWebPage removed = pages.remove(index);
		removed.performDestroy();
		// The result goes to the page directly below the closed one. That page is the new top only
		// when the top was closed, and closing the bottom page delivers no result.
		if (hasResult && index > 0) {
			deliverResult(pages.get(index - 1), resultCode, data);
		}
		if (pages.isEmpty()) {
			finishActivity();
		} else if (top && resumed) {
			pages.get(pages.size() - 1).performResume();
		}
		syncViews(true);
		final View view = removed.getContentView();
		// Only a closed top page animates out; a page closed from lower in the stack has its view
		// removed at once.
		transit(view, top ? transformerOf(removed) : null, false, new Runnable() {
			@Override
			public void run() {
				// The view may already have been detached by syncViews or destroy, so it is
				// removed only if it is still a child.
				if (view != null && view.getParent() == PageContainer.this) {
					removeView(view);
				}
			}
		});
	}

	private void deliverResult(BaseWebPage page, int code, Intent data) {
		page.onActivityResult(code, data);
		page.onPageResult(code, data);
	}

	private BasePageTransformer transformerOf(BaseWebPage page) {
		return page.getTransformType() == TransformType.NONE ? null : page.getPageTransformer();
	}

	/**
	 * Plays the transformer from position 1 to 0 (enter) or 0 to 1 (exit), then runs end.
	 */
	private void transit(final View view, final BasePageTransformer transformer, boolean enter, final Runnable end) {
		if (view == null || transformer == null) {
			end.run();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(enter ? 1f : 0f, enter ? 0f : 1f);
		animator.setDuration(TRANSITION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				transformer.transformPage(view, (Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				end.run();
			}
		});
		// Setting the start position before the animator starts keeps the view from showing at its
		// resting place for the first frame.
		transformer.transformPage(view, enter ? 1f : 0f);
		animator.start();
	}

	/**
	 * Attaches the views of the top page and the limit pages below it in stack order and detaches
	 * the rest; with hideBelow only the top page stays visible.
	 */
	private void syncViews(boolean hideBelow) {
		int top = pages.size() - 1;
		int attached = 0;
		for (int i = 0; i <= top; i++) {
			View view = pages.get(i).getContentView();
			if (view == null) {
				continue;
			}
			if (i >= top - offscreenPageLimit) {
				if (view.getParent() == null) {
					// attached counts the views already placed, so a view that is put back goes in
					// at its stack position, below the pages above it.
					addView(view, attached, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				attached++;
				if (i == top) {
					view.setVisibility(VISIBLE);
				} else if (hideBelow) {
					view.setVisibility(INVISIBLE);
				}
			} else if (view.getParent() == this) {
				removeView(view);
			}
		}
	}

	private void finishActivity() {
		Context context = getContext();
		// Unwraps wrappers such as a themed context until an Activity is found; if there is none,
		// nothing is finished.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
