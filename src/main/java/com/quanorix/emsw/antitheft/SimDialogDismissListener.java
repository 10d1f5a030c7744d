/*
 * Dialog-button handler that only dismisses the dialog it was clicked in, whichever button fired
 * it.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class SimDialogDismissListener implements DialogInterface.OnClickListener {

	final SIMCardCollectionActivity activity;
	
	SimDialogDismissListener(SIMCardCollectionActivity act){
		this.activity = act;
	}

	
	public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	}
}
