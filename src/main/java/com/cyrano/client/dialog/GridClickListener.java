/*
 * Callback a CustomDialog grid uses to report a click, passing the dialog itself.
 */
package com.cyrano.client.dialog;

import java.util.List;

public interface GridClickListener {
	/**
	 * chosen and unChosen split the grid's items by their state at the moment of the click.
	 */
	public void onClick(CustomDialog dialog, List<String> chosen, List<String> unChosen);
}
