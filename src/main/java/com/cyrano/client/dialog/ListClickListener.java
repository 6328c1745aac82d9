/*
 * Callback a CustomDialog list uses to report which row was clicked.
 */
package com.cyrano.client.dialog;

public interface ListClickListener {
	/**
	 * value is the text of the clicked row.
	 */
	public void onClick(CustomDialog dialog, String value);
}
