/*
 * Forwards a click to the password dialog's verifyPassword method, passing no view data.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class PasswordGuardVerifyListener implements View.OnClickListener {

	final PasswordGuardDialog dialog;

	PasswordGuardVerifyListener(PasswordGuardDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View v) {
		dialog.verifyPassword ();
	}

}
