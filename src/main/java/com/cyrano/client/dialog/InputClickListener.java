/*
 * Callback for an input dialog button, given the dialog and the text typed.
 */
package com.cyrano.client.dialog;

public interface InputClickListener {
	public void onClick(CustomDialog dialog, String input);
}
