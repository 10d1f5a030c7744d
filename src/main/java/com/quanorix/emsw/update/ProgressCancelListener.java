/*
 * The cancel button of the update progress dialog only closes that dialog.
 */
package com.quanorix.emsw.update;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnClickListener {
	
	final UpdateActivity activity;
	ProgressCancelListener(UpdateActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
