/*
 * ViewPager whose items are BasePage instances. addPage creates and attaches a page, and the page
 * change listener moves the resumed state to the selected page. shownIndex is the page counted as
 * shown, and only that page is resumed, and only while the container itself is resumed. Every
 * other page is paused right after it is created, and the adapter hands the ViewPager each page's
 * content view.
 */
package com.prilazo.fastpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 横向切换的页面容器。只有显示中的页面处于 resume 状态，其余页面暂停。
 */
public class ViewContainer extends ViewPager {

	private final List<BasePage> pages = new ArrayList<>();
	private OnViewChangeListener onViewChangeListener;
	private boolean resumed;
	/**
	 * Starts at 0, so the first page added counts as shown before any selection is made.
	 */
	private int shownIndex;

	public ViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PagesAdapter());
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
				if (onViewChangeListener != null) {
					onViewChangeListener.onPageSelected(position);
				}
			}
		});
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.onViewChangeListener = listener;
	}

	public void addPage(Class<? extends BasePage> pageClass) {
		addPage(pageClass, null);
	}

	public void addPageWithArguments(Class<? extends BasePage> pageClass, Bundle args) {
		addPage(pageClass, args);
	}

	public void addPage(Class<? extends BasePage> pageClass, Bundle args) {
		BasePage page = BasePage.create(pageClass);
		page.attach(getContext());
		page.performCreate(args);
		pages.add(page);
		getAdapter().notifyDataSetChanged();
		// Example: when three pages are added, page 0 stays the shown one, while pages 1 and 2 go
		// straight from created to paused.
		if (pages.size() - 1 != shownIndex) {
			page.performPause();
		} else if (resumed) {
			page.performResume();
		}
	}

	public BasePage getPage(int index) {
		return pages.get(index);
	}

	public void resume() {
		resumed = true;
		if (shownIndex < pages.size()) {
			pages.get(shownIndex).performResume();
		}
	}

	public void pause() {
		resumed = false;
		if (shownIndex < pages.size()) {
			pages.get(shownIndex).performPause();
		}
	}

	public void destroy() {
		resumed = false;
		for (int i = pages.size() - 1; i >= 0; i--) {
			pages.get(i).performDestroy();
		}
		pages.clear();
		// Reset so that pages added afterwards start again with the first one as shown.
		shownIndex = 0;
		getAdapter().notifyDataSetChanged();
	}

	public void resumePages() {
		resume();
	}

	public void pausePages() {
		pause();
	}

	public void destroyPages() {
		destroy();
	}

	private void showPage(int position) {
		// Selecting the page already shown, or a position with no page, changes nothing.
		if (position == shownIndex || position >= pages.size()) {
			return;
		}
		if (shownIndex < pages.size()) {
			pages.get(shownIndex).performPause();
		}
		shownIndex = position;
		if (resumed) {
			pages.get(position).performResume();
		}
	}

	public interface OnViewChangeListener {
		void onPageSelected(int position);
	}

	private class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((BasePage) object).getContentView() == view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePage page = pages.get(position);
			// The content view must exist, which means it was set in the page's onCreate. A view
			// that is already attached is not added again.
			if (page.getContentView().getParent() == null) {
				container.addView(page.getContentView());
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((BasePage) object).getContentView());
		}

		@Override
		public int getItemPosition(Object object) {
			int index = pages.indexOf(object);
			// Pages gone after destroy report POSITION_NONE, so the ViewPager drops their views;
			// other pages keep their index.
			return index < 0 ? POSITION_NONE : index;
		}
	}
}
