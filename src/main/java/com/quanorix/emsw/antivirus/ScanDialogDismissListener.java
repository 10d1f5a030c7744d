/*
 * Dismisses the AlertDialog it was built with when the attached view is clicked, and also holds a
 * reference to the owning OdScanActivity.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

// Obsluha tlacidla pre zatvorenie dialogu
class ScanDialogDismissListener implements View.OnClickListener {
	final OdScanActivity activity;
	final AlertDialog dialog;
	
	ScanDialogDismissListener(final OdScanActivity iActivity, final AlertDialog iDialog)
	{
		activity = iActivity;
		dialog = iDialog;
	}
	
	public void onClick(final View v) 
	{
		dialog.dismiss();
	}
};
