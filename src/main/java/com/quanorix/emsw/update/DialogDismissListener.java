/*
 * Handles the OK button of the update activity's error dialog: it closes the dialog, then checks
 * for a newer program version and shows the update dialog if one is found.
 */
package com.quanorix.emsw.update;

import android.app.AlertDialog;
import android.view.View;

import com.quanorix.emsw.library.VersionChecker;

class DialogDismissListener implements View.OnClickListener
{
	final UpdateActivity activity;
	final AlertDialog dialog;
	DialogDismissListener(UpdateActivity a, AlertDialog d)
	{
		activity = a;
		dialog = d;
	}
        
        @Override
	public void onClick(View v)
	{
        	// Only a visible dialog triggers the version check.
        	if (dialog.isShowing())
        	{
				dialog.dismiss();
				// Check for update
				VersionChecker checker = new VersionChecker(activity.getApplicationContext());
				if (checker.checkForUpdate())
				{
					checker.showUpdateDialog(activity);

				}
			}

	}
}
