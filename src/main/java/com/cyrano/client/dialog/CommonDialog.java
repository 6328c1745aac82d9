/*
 * Builds a message or confirm dialog on a CustomDialog, with a chained setter for each optional
 * part and a static create that keeps one live instance. Every part starts hidden, and a setter
 * shows its view only for non-empty text, so unset parts stay out of the layout. show installs a
 * dismiss listener that drops the CustomDialog. After that, show, dismiss and setCancelable do
 * nothing and isShowing reports false, so a dismissed instance cannot be reopened. Button clicks
 * only forward the CustomDialog to the listener, which has to close it itself.
 */
package com.cyrano.client.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrano.client.R;
import com.prilazo.jsbridge.BridgeWebView;
import com.prilazo.jsbridge.WebViewBridge;

public class CommonDialog {

	private CustomDialog dialog;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelView;
	private TextView confirmView;
	private BridgeWebView webView;
	private View topView, bottomView;
	
	private static CommonDialog instance;
	
	private CommonDialog(Context context) {
		dialog = new CustomDialog(context, R.layout.common_dialog);
		dialog.setCancelOnTouchOutside(true);
		
		titleView = dialog.findViewById(R.id.title);
		messageView = dialog.findViewById(R.id.message);
		cancelView = dialog.findViewById(R.id.cancel);
		confirmView = dialog.findViewById(R.id.besure);
		topView = dialog.findViewById(R.id.top);
		bottomView = dialog.findViewById(R.id.bottom);
		webView = dialog.findViewById(R.id.web);
		
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
		confirmView.setVisibility(View.GONE);
		topView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}
	
	public CommonDialog setMessage(String message) {
		if(!TextUtils.isEmpty(message)) {
			// The message and the web view share one slot: whichever of setMessage or
			// loadWebContent runs last is the one shown.
			webView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		return this;
	}
	
	public CommonDialog loadWebContent(String htmlString, WebViewBridge handler) {
		if(!TextUtils.isEmpty(htmlString)) {
			messageView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.setHandler(handler);
			webView.loadData(htmlString ,"text/html; charset=UTF-8", null);
		}
		return this;
	}
	
	public CommonDialog setTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			topView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		return this;
	}
	
	public CommonDialog setCancelable(boolean cancelable) {
		if(dialog != null) {
			dialog.setCancelOnTouchOutside(cancelable);
		}
		return this;
	}
	
	public CommonDialog setCancelButton(String text, ButtonClickListener listener) {
		if(!TextUtils.isEmpty(text)) {
			cancelView.setText(text);
			cancelView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener leaves the button visible but inert.
					if(listener != null) {
						listener.onClick(dialog);
					}
				}
			});
		}
		return this;
	}
	
	public CommonDialog setConfirmButton(String text, ButtonClickListener listener) {
		if(!TextUtils.isEmpty(text)) {
			confirmView.setText(text);
			confirmView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onClick(dialog);
					}
				}
			});
		}
		return this;
	}
	
	public CommonDialog show() {
		if(dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field marks this builder as spent; create makes a fresh one
					// instead of reusing it.
					CommonDialog.this.dialog = null;
				}
			});
			dialog.show();
		}
		return this;
	}
	
	public boolean isShowing() {
		if(dialog != null) {
			return dialog.getDialog().isShowing();
		} else {
			return false;
		}
	}
	
	public CommonDialog dismiss() {
		if(dialog != null) {
			dialog.dismiss();
		}
		return this;
	}
	
	public static CommonDialog create(Context context) {
		if(instance != null) {
			// Dismissing the previous dialog here means a new one never opens on top of an earlier
			// one still showing.
			if(instance.dialog != null) {
				instance.dialog.dismiss();
			}
			instance = null;
		}
		instance = new CommonDialog(context);
		return instance;
	}
}
