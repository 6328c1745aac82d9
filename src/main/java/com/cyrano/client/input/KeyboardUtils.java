/*
 * Shows or hides the soft keyboard for a view and retries once after 100 ms if the first request
 * fails.
 */
package com.cyrano.client.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/****
 * 键盘相关工具类
 *****/
public class KeyboardUtils {  
    public static void showKeyboard(Context context, final View view) {
        // A null context or view makes either call do nothing.
        if (null == context || null == view) {
            return;
        }
        
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        // 为View设置获得焦点  
        view.requestFocus(); 
        // 显示键盘
        if(!imm.showSoftInput(view, 0)){
            // 显示失败时延迟再试一次
            view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The retry's result is ignored; there is no third attempt.
					imm.showSoftInput(view, 0); 
				}
			}, 100);
        }
    }  
      
    public static void hideKeyboard(Context context, final View view) {
        if (null == context || null == view) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.clearFocus();
        // hideSoftInputFromWindow returns false when nothing was hidden, and that also triggers
        // the delayed retry.
        if (!imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
        	view.postDelayed(new Runnable() {
				@Override
				public void run() {
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}, 100);
        }
    }
}
