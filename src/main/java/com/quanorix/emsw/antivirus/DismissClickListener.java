/*
 * Button handler that only closes its dialog; onClick does not use the stored activity reference.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final QuarantineActivity activity;
	final AlertDialog dialog;

	DismissClickListener(QuarantineActivity owner, AlertDialog owningDialog) {
		activity = owner;
		dialog = owningDialog;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
