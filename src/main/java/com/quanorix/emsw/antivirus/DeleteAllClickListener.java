/*
 * Button handler for a QuarantineActivity dialog: a click asks the activity to delete every entry,
 * then closes the dialog.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

class DeleteAllClickListener implements View.OnClickListener {
	final QuarantineActivity activity;
	final AlertDialog dialog;

	DeleteAllClickListener(QuarantineActivity owner, AlertDialog owningDialog) {
		activity = owner;
		dialog = owningDialog;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		activity.deleteAll();
		dialog.dismiss();
	}
}
