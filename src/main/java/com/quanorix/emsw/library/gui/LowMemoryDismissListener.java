/*
 * Closes the low-memory dialog on click, then finishes the activity the dialog holds when that
 * reference is set.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class LowMemoryDismissListener implements View.OnClickListener {

	final LowMemoryDialog dialog;

	LowMemoryDismissListener(LowMemoryDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View v) {
		dialog.dismiss ();
		if (dialog.myActivity != null) {
			dialog.myActivity.finish ();
		}
	}

}
