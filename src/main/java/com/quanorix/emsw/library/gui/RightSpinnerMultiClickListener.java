/*
 * On click, passes the multi-select dialog to the optional selection listener, then shows it, so
 * the listener runs before the dialog appears.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class RightSpinnerMultiClickListener implements View.OnClickListener {

	final RightSpinnerMulti spinnerMulti;

	RightSpinnerMultiClickListener(RightSpinnerMulti spinnerMulti) {
		this.spinnerMulti = spinnerMulti;
	}

	public void onClick (View v) {
		if (spinnerMulti.myClickListener != null) {
			spinnerMulti.myClickListener.onSelected (spinnerMulti.myMultiSelectDlg);
		}
		spinnerMulti.myMultiSelectDlg.show ();
	}

}
