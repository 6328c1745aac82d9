/*
 * Base of the pages hosted by the containers. create builds a page through its no-argument
 * constructor, and the perform methods run its callbacks through a small state machine of created,
 * resumed, paused and destroyed. The state checks keep each callback from firing twice in a row,
 * and they make destroy run only once, pausing the page first if needed.
 */
package com.prilazo.fastpager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prilazo.fastpager.transformer.BasePageTransformer;

/**
 * Desc: 页面基类。容器按类创建页面，把启动参数交给 onCreate，并驱动 resume/pause/destroy。
 */
public abstract class BasePage {

	private static final int CREATED = 0;
	private static final int RESUMED = 1;
	private static final int PAUSED = 2;
	private static final int DESTROYED = 3;

	private Context context;
	private View contentView;
	private int state = CREATED;

	static <T extends BasePage> T create(Class<T> pageClass) {
		try {
			return pageClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			// The page class needs an accessible no-argument constructor; without one, creation
			// fails with this exception.
			throw new IllegalArgumentException("Cannot create page " + pageClass.getName(), e);
		}
	}

	void attach(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContentView(int layoutResId) {
		// The context must be attached first, because the layout is inflated with it.
		contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
	}

	public View getContentView() {
		return contentView;
	}

	public <T extends View> T findViewById(int id) {
		// Works only after setContentView; before that, contentView is null.
		return contentView.findViewById(id);
	}

	/**
	 * args is the Bundle the page was started with (an empty one when none was given).
	 */
	public void onCreate(Bundle args) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onPageDestroy() {
	}

	public void onDestroy() {
	}

	/**
	 * The transition the container plays when the page opens and closes; null means none.
	 */
	public BasePageTransformer getPageTransformer() {
		return getFastPager();
	}

	public BasePageTransformer getFastPager() {
		return new BasePageTransformer();
	}

	final void performCreate(Bundle args) {
		onCreate(args != null ? args : new Bundle());
	}

	final void performResume() {
		if (state == CREATED || state == PAUSED) {
			state = RESUMED;
			onResume();
		}
	}

	/**
	 * A page that was created but never shown is paused too, so it leaves the foreground.
	 */
	final void performPause() {
		if (state == CREATED || state == RESUMED) {
			state = PAUSED;
			onPause();
		}
	}

	final void performDestroy() {
		if (state == DESTROYED) {
			return;
		}
		// Destroying a resumed page pauses it first, so onPause always runs before onPageDestroy
		// and onDestroy.
		if (state == RESUMED) {
			performPause();
		}
		state = DESTROYED;
		onPageDestroy();
		onDestroy();
	}
}
