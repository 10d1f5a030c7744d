/*
 * Dialog button handler that closes its dialog first, then asks the activity to show the restore
 * confirmation for the stored list index.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

class ReallyRestoreClickListener implements View.OnClickListener {
	final QuarantineActivity activity;
	final AlertDialog dialog;
	final int index;

	ReallyRestoreClickListener(QuarantineActivity owner, AlertDialog owningDialog, int myIndex) {
		activity = owner;
		dialog = owningDialog;
		index = myIndex;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.showReallyRestore(index);
	}
}
