/*
 * Opens the spinner's choice dialog with the spinner's current position preset before showing it.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class RightSpinnerClickListener implements android.view.View.OnClickListener {

	final RightSpinner spinner;

	RightSpinnerClickListener(RightSpinner spinner) {
		this.spinner = spinner;
	}

	public void onClick (View v) {
		spinner.dialog.setPosition(spinner.position);
		spinner.dialog.show ();

	}

}
