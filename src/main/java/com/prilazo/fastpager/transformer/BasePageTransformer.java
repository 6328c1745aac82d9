/*
 * Default open and close transition: it moves the page sideways by position times the page's
 * width.
 */
package com.prilazo.fastpager.transformer;

import android.view.View;

/**
 * Desc: 默认的页面切换动画：页面从右侧滑入，关闭时向右滑出。
 */
public class BasePageTransformer {

	/**
	 * position 0 is the page in place, 1 is the page one full width to the right.
	 */
	public void transformPage(View page, float position) {
		int width = page.getWidth();
		if (width == 0 && page.getParent() instanceof View) {
			// Before layout the width is 0, so the parent's width is used instead.
			width = ((View) page.getParent()).getWidth();
		}
		page.setTranslationX(width * position);
	}
}
