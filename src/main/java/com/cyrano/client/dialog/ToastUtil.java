/*
 * Keeps one Toast with a styled TextView and reuses it across calls: makeToast builds it once and
 * afterwards only swaps the text.
 */
package com.cyrano.client.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.client.util.DisplayUtils;

public class ToastUtil {
	
	private static ToastUtil instance;
	private Toast toast;
	private TextView textView;
	
	private ToastUtil(Context context) {
		this.toast = new Toast(context);
		this.toast.setDuration(Toast.LENGTH_SHORT);
		this.textView = new TextView(context);
		this.textView.setPadding(DisplayUtils.dpToPx(18f), DisplayUtils.dpToPx(10f), 
				DisplayUtils.dpToPx(18f), DisplayUtils.dpToPx(10f));
		this.textView.setGravity(Gravity.CENTER);
		this.textView.setTextColor(0xFFF2F2F0);
		this.textView.setBackgroundColor(0xFF919190);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.toast.setView(textView);
	}
	
	public ToastUtil setText(String text) {
		// The instance is shared, so changing the text also changes a toast that is still on
		// screen.
		this.textView.setText(text);
		return this;
	}
	
	public void show() {
		if(this.toast != null) {
			this.toast.show();
		}
	}
	
	public static ToastUtil makeToast(Context context, String text) {
		if(instance == null) {
			// The application context is used so the shared toast does not hold an Activity;
			// contexts passed on later calls are ignored.
			instance = new ToastUtil(context.getApplicationContext());
		}
		instance.setText(text);
		return instance;
	}
	
}
