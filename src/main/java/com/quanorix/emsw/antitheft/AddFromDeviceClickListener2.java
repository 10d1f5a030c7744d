/*
 * Click handler that closes its AlertDialog, then has the SIMCardCollectionActivity open the
 * dialog from showDialogAddFromDevice.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class AddFromDeviceClickListener2 implements View.OnClickListener {

	final SIMCardCollectionActivity activity;
	final AlertDialog dialog;
	
	
	AddFromDeviceClickListener2(SIMCardCollectionActivity act, AlertDialog dialog){
		this.activity = act;
		this.dialog = dialog;
	}

	
	public void onClick(View v) {
		if (dialog.isShowing()){
			dialog.dismiss();
		}

		// Called after the dismiss so only the next dialog stays on screen.
		activity.showDialogAddFromDevice();
	}

}
