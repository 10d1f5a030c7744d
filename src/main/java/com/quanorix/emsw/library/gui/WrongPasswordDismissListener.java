/*
 * Closes the wrong-password dialog when its button is clicked; nothing else happens.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class WrongPasswordDismissListener implements View.OnClickListener {

	final WrongPasswordDialog dialog;

	WrongPasswordDismissListener(WrongPasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View v) {
		dialog.dismiss ();
	}

}
