/*
 * Wraps an Android Dialog built with a frameless style and offers chained setters for cancel
 * behavior, position and the dismiss callback, plus show and dismiss. The content view is set
 * once, in the constructor. The other dialog classes look up their views through findViewById and
 * reach the raw Dialog through getDialog.
 */
package com.cyrano.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyrano.client.R;

public class CustomDialog {
	
	private Dialog dialog;

	/**
	 * 对话框
	 */
	public CustomDialog(Context context, int layoutId) {
		// With a null parent, the layout root's own width and height attributes are dropped when
		// inflating.
		this(context, View.inflate(context, layoutId, null));
	}
	
	/**
	 * 对话框
	 */
	public CustomDialog(Context context, View contentView) {
		dialog = new Dialog(context, R.style.Dialog_NoFrame);
		dialog.setContentView(contentView);
	}
	
	/**
	 * 查找子View
	 */
	public <T extends View> T findViewById(int id) {
		// Dialog's findViewById casts unchecked, so a wrong T fails with ClassCastException where
		// the caller assigns the result.
		return dialog.findViewById(id);
	}
	
	/**
	 * 触摸外部取消
	 */
	public CustomDialog setCancelOnTouchOutside(boolean cancel) {
		if(dialog != null) {
			dialog.setCanceledOnTouchOutside(cancel);
			// When not cancelable, the key listener consumes the Back key-up, which is the event
			// Dialog cancels on, so Back no longer closes it; key-down still passes through.
			if(!cancel) {
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP;
					}
				});
			} else {
				// Clearing the listener restores the default Back handling.
				dialog.setOnKeyListener(null);
			}
		}
		return this;
	}
	
	public CustomDialog setGravity(DialogGravity gravity) {
		if(dialog != null) {
			Window window = dialog.getWindow();
			// Zeroing the decor padding lets a MATCH_PARENT width reach the screen edges.
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			// CENTER, or any other value, changes no attributes, so the style's own placement
			// holds.
			if (DialogGravity.TOP.equals(gravity)) {
		        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度占满
		        lp.gravity = Gravity.TOP;
		    } else if (DialogGravity.BOTTOM.equals(gravity)) {
		        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		        lp.gravity = Gravity.BOTTOM;
		    }
			window.setAttributes(lp);
		}
		return this;
	}
	
	/**
	 * 设置关闭监听
	 */
	public CustomDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if(dialog != null) {
			dialog.setOnDismissListener(listener);
		}
		return this;
	}
	
	/**
	 * 获取对话框
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 显示对话框
	 */
	public CustomDialog show() {
		if(dialog != null) {
			dialog.show();
		}
		return this;
	}
	
	/**
	 * 关闭对话框
	 */
	public CustomDialog dismiss() {
		if(dialog != null) {
			dialog.dismiss();
		}
		return this;
	}
}
