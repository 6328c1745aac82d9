/*
 * Builds a dialog with an EditText and an optional title, message and two buttons, through chained
 * setters and a static create that first dismisses any earlier instance. Title, message and
 * buttons start hidden and appear only for non-empty text, and the top and bottom bars appear
 * together with their first title or button. Each button click passes the dialog and the editor's
 * text at that moment to its listener, which must close the dialog itself. After dismiss the
 * stored dialog is cleared, so show does nothing.
 */
package com.cyrano.client.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrano.client.R;

public class InputDialog {

	private CustomDialog dialog;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelView;
	private TextView confirmView;
	private View topView, bottomView;
	private EditText editor;
	
	private static InputDialog instance;
	
	private InputDialog(Context context) {
		dialog = new CustomDialog(context, R.layout.edit_dialog);
		dialog.setCancelOnTouchOutside(true);
		
		titleView = dialog.findViewById(R.id.title);
		messageView = dialog.findViewById(R.id.message);
		cancelView = dialog.findViewById(R.id.cancel);
		confirmView = dialog.findViewById(R.id.besure);
		editor = dialog.findViewById(R.id.editor);
		topView = dialog.findViewById(R.id.top);
		bottomView = dialog.findViewById(R.id.bottom);
		
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		cancelView.setVisibility(View.GONE);
		confirmView.setVisibility(View.GONE);
		topView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
	}
	
	public InputDialog setHint(String hint) {
		// Unlike the text setters below, the hint and the input are applied even when empty or
		// null.
		editor.setHint(hint);
		return this;
	}
	
	public InputDialog setMessage(String message) {
		if(!TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		return this;
	}
	
	public InputDialog setInput(String value) {
		// This only presets the field; listeners read the editor's text at click time, so later
		// edits are included.
		editor.setText(value);
		return this;
	}
	
	public InputDialog setTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			topView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		return this;
	}
	
	public InputDialog setCancelButton(String text, final InputClickListener listener) {
		if(!TextUtils.isEmpty(text)) {
			cancelView.setText(text);
			cancelView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onClick(dialog, editor.getText().toString());
					}
				}
			});
		}
		return this;
	}
	
	public InputDialog setConfirmButton(String text, final InputClickListener listener) {
		if(!TextUtils.isEmpty(text)) {
			confirmView.setText(text);
			confirmView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onClick(dialog, editor.getText().toString());
					}
				}
			});
		}
		return this;
	}
	
	public InputDialog show() {
		if(dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Once its dialog is gone this builder is spent; create builds a new instance
					// rather than reopening this one.
					InputDialog.this.dialog = null;
				}
			});
			dialog.show();
		}
		return this;
	}
	
	public static InputDialog create(Context context) {
		if(instance != null) {
			// Only the last created dialog is tracked, so it is dismissed before a new one
			// replaces it.
			if(instance.dialog != null) {
				instance.dialog.dismiss();
			}
			instance = null;
		}
		instance = new InputDialog(context);
		return instance;
	}
}
