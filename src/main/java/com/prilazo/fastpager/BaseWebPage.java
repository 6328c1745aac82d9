/*
 * Page for PageContainer with convenience calls. closePage, finishPage and goBack all go through
 * finish, and openPage pushes a new page onto this page's container. confirmExit and
 * onActivityResult are hooks for subclasses.
 */
package com.prilazo.fastpager;

import android.content.Intent;
import android.os.Bundle;

/**
 * Desc: PageContainer 中的页面：关闭、返回结果、打开新页面和返回键确认。
 */
public abstract class BaseWebPage extends AbstractPage {

	public void closePage() {
		finish();
	}

	public void finishPage() {
		finish();
	}

	public void goBack() {
		finish();
	}

	/**
	 * Closes the page and hands resultCode and data to the page below it.
	 */
	public void setResult(int resultCode, Intent data) {
		finishWithResult(resultCode, data);
	}

	public void openPage(Class<? extends BaseWebPage> pageClass, Bundle args) {
		getContainer().startPage(pageClass, args);
	}

	/**
	 * Called on back; true means the page handled back itself and stays open.
	 */
	public boolean confirmExit() {
		// By default back is not handled here, so the container goes on with its own back
		// handling.
		return false;
	}

	/**
	 * Receives the Activity's results and the results of pages closed above this one.
	 */
	public void onActivityResult(int requestCode, Intent data) {
	}
}
