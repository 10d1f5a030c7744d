/*
 * Deletes the row chosen by long press. It removes the row from the stored SIM operations and,
 * only if that succeeds, from the adapter. It then flags changes, starts the antitheft service and
 * finally closes the dialog.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

import com.quanorix.emsw.library.Tools;

class DeleteSimClickListener implements View.OnClickListener {

	final SIMCardCollectionActivity activity;
	final AlertDialog dialog;
	
	DeleteSimClickListener(SIMCardCollectionActivity act, AlertDialog dialog){
		this.activity = act;
		this.dialog = dialog;
	}
	
	
	public void onClick(View v) {
		
		// Checked before removal, while the selected position still names the row: deleting the
		// device SIM's row lets it be added again.
		if (activity.mySimInDeviceIndex == activity.myListViewItemAdapter.getSelectedPosition()){
			activity.mySimInDeviceAdded = false;
		}
		
		if (activity.mySimOperations.removeAt(activity.myListViewItemAdapter.getSelectedPosition())){
			SIMCardCollectionActivity.ChangesWereMade = true;
			activity.myListViewItemAdapter.removeSelectedItem();
			Tools.startAntitheftService(activity.getApplicationContext());
		}

		if (dialog.isShowing()){
			dialog.dismiss();
		}

	}

}
