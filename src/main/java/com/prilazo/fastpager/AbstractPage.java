/*
 * Base class for pages that inflate their own content view and pass context lookup and closing to
 * the PageContainer they are attached to. setContainer must run before getContext, setContentView,
 * finish or finishWithResult, because each of them reads the container. findViewById searches only
 * the inflated view, so setContentView must come first. A page starts in the TRANSIENT state.
 */
package com.prilazo.fastpager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.prilazo.fastpager.animation.TransformType;

/**
 * Desc: 页面的抽象基类，用来开发实际的页面，提供页面结果返回机制
 */
public abstract class AbstractPage extends BasePage {

	public enum PageState {
		TRANSIENT, // 瞬时态
		RESIDENT; // 常驻态
	}

	private PageContainer container;
	private TransformType transformType;
	private View view; // 页面的内容视图

	private PageState pageState = PageState.TRANSIENT; // 默认为瞬时态页面

	final void setContainer(PageContainer container) {
		this.container = container;
	}

	final PageContainer getContainer() {
		return container;
	}

	public final Context getContext() {
		return container.getContext();
	}

	public final void finish() {
		container.removePage(this);
	}

	/**
	 * Unlike finish, this hands the result code and data to the container along with the page
	 * being removed.
	 */
	public final void finishWithResult(int resultCode, Intent data) {
		container.removePageWithResult(this, resultCode, data);
	}

	public TransformType getTransformType() {
		return transformType;
	}

	public void setTransformType(TransformType transformType) {
		this.transformType = transformType;
	}

	public final void setContentView(int layoutResId) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With a null root, the inflated root view is not attached to any parent, and its XML
		// layout parameters are not applied.
		view = inflater.inflate(layoutResId, null);
	}

	public final View getContentView() {
		return view;
	}

	public final <T extends View> T findViewById(int id) {
		return view.findViewById(id);
	}

	public final PageState getPageState() {
		return pageState;
	}

	public boolean shouldKeepAlive() {
		return false;
	}

	public void onPageResult(int resultCode, Intent data) {
		// 页面的回调结果，默认空实现，由子类按需覆盖
	}
}
