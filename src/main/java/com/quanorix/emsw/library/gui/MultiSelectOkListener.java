/*
 * Confirms a multi-select dialog by passing the currently selected inner pairs to the registered
 * change listener, if any, before dismissing.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class MultiSelectOkListener implements View.OnClickListener {

	final MultiSelectDialog dialog;

	MultiSelectOkListener(MultiSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View view) {
		if (dialog.myMultiSelectChanged != null) {
			dialog.myMultiSelectChanged.onSelectionChanged (dialog.myAdapter.getSelectedItems ());
		}
		dialog.dismiss ();
	}

}
