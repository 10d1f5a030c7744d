/*
 * Dialog button handler that closes the dialog whose button was pressed; the activity uses it for
 * the OK button of its alerts.
 */
package com.quanorix.emsw.password;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final PasswordTabActivity activity;

	DismissDialogListener(PasswordTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg) {

		dialog.dismiss();

	}

}
