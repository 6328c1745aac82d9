/*
 * Shows a loading layout in a CustomDialog and tracks a single instance, which create replaces
 * after dismissing the old one.
 */
package com.cyrano.client.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.cyrano.client.R;

public class LoadingDialog {

	private CustomDialog dialog;

	private static LoadingDialog instance;

	private LoadingDialog(Context context) {
		dialog = new CustomDialog(context, R.layout.loading_dialog);
		// A transparent window background lets only the layout's own content show.
		dialog.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelOnTouchOutside(true);
	}

	public LoadingDialog setCancelable(boolean cancelable) {
		if(dialog != null) {
			// Passing false also stops Back from closing it, through CustomDialog's key listener.
			dialog.setCancelOnTouchOutside(cancelable);
		}
		return this;
	}

	public LoadingDialog show() {
		if(dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Nulling the field after dismiss turns later show and dismiss calls into
					// no-ops; call create for a new one.
					LoadingDialog.this.dialog = null;
				}
			});
			dialog.show();
		}
		return this;
	}

	public LoadingDialog dismiss() {
		if(dialog != null) {
			dialog.dismiss();
		}
		return this;
	}

	public static LoadingDialog create(Context context) {
		if(instance != null) {
			if(instance.dialog != null) {
				instance.dialog.dismiss();
			}
			instance = null;
		}
		instance = new LoadingDialog(context);
		return instance;
	}
}
