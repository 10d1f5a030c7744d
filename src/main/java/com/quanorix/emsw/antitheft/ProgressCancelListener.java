/*
 * When the progress dialog is cancelled, for example with the back key, it is dismissed and the
 * SIMCardCollectionActivity finishes.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final SIMCardCollectionActivity activity;
	
	ProgressCancelListener(SIMCardCollectionActivity act){
		this.activity = act;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.progressDlg.dismiss();
		activity.finish();
	}
}
