package com.cyrano.client.dialog;

import android.content.Context;

/**
 * Another name for the shared toast: ToastDialog.make(ctx, text).show().
 */
public class ToastDialog {

	public static ToastUtil make(Context context, String text) {
		return ToastUtil.makeToast(context, text);
	}
}
