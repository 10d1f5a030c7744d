/*
 * Positive-button handler for a clear-all confirmation: it resets the device-SIM flag, reloads the
 * SIM holder, empties the list adapter, flags changes and starts the antitheft service.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

import com.quanorix.emsw.library.Tools;

class ClearAllConfirmListener implements DialogInterface.OnClickListener {
	
	final SIMCardCollectionActivity activity;
	
	ClearAllConfirmListener(SIMCardCollectionActivity act){
		this.activity = act;
	}


	public void onClick(DialogInterface dialog, int which) {
		activity.mySimInDeviceAdded = false;
		activity.mySIMHolder.reload();
		SIMCardCollectionActivity.ChangesWereMade = true;
		activity.myListViewItemAdapter.clear();
		Tools.startAntitheftService(activity.getApplicationContext());
	}
}
