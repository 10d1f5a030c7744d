/*
 * Click handler that closes its AlertDialog for a SIMCardCollectionActivity screen when the dialog
 * is still showing, leaving all SIM data untouched.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class ActionDialogDismissListener implements View.OnClickListener {

	final SIMCardCollectionActivity activity;
	final AlertDialog dialog;
	
	
	ActionDialogDismissListener(SIMCardCollectionActivity act, AlertDialog dialog){
		this.activity = act;
		this.dialog = dialog;
	}

	
	public void onClick(View v) {
		// The check makes a second click on an already closed dialog do nothing.
		if (dialog.isShowing()){
			dialog.dismiss();
		}

	}

}
