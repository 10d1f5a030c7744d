/*
 * Cancels a multi-select dialog, first emptying its adapter when the dialog is set to clear on
 * cancel.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class MultiSelectCancelListener implements View.OnClickListener {

	final MultiSelectDialog dialog;

	MultiSelectCancelListener(MultiSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View v) {
		if (dialog.myDoClearOnCancel) {
			dialog.myAdapter.clear ();
			dialog.myAdapter.notifyDataSetChanged ();
		}
		dialog.dismiss ();
	}

}
