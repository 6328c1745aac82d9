/*
 * Callback for a dialog button, given the CustomDialog the button belongs to.
 */
package com.cyrano.client.dialog;

public interface ButtonClickListener {
	public void onClick(CustomDialog dialog);
}
