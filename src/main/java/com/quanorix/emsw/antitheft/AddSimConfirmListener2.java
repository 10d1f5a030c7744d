/*
 * Confirm handler of the alias dialog: it builds a DeviceIdentity from the typed text and the
 * device ID of the SIM read earlier, then stores it through the activity's SIM operations and adds
 * it to the list. On success it flags changes, starts the antitheft service and closes the dialog;
 * otherwise it shows an error dialog.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.Tools;

class AddSimConfirmListener2 implements View.OnClickListener {

	final SIMCardCollectionActivity activity;
	final EditText text;
	final Dialog dialog;
	
	
	AddSimConfirmListener2(SIMCardCollectionActivity act, EditText et, Dialog dialog){
		this.activity = act;
		this.text = et;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		
		// mySimInDevice is null when no SIM identity was read, so the click is ignored and the
		// dialog stays open.
		if (activity.mySimInDevice != null){
			DeviceIdentity simId = 
				SimTools.createIdentityFor(text.getText().toString(), activity.mySimInDevice.getDeviceId());
		
			// A null identity or a false result from addIfAbsent both lead to the error dialog.
			if (simId != null && activity.mySimOperations.addIfAbsent(simId)){
				activity.myListViewItemAdapter.add(simId);
				// Remembers the row of the device SIM so that deleting that row later can clear
				// mySimInDeviceAdded.
				activity.mySimInDeviceIndex = activity.myListViewItemAdapter.getPosition(simId);
				activity.mySimInDeviceAdded = true;

				SIMCardCollectionActivity.ChangesWereMade = true;
				Tools.startAntitheftService(activity.getApplicationContext());
				dialog.dismiss();
			}
			else{
				activity.showErrorDialog(R.string.Antitheft_SimErrorDialog_Title, 
						R.string.Antitheft_SimErrorDialog_Text);
			}
			
			// After the error path the alias dialog is closed too; after success it is already
			// dismissed and this does nothing.
			if (dialog.isShowing()){
				dialog.dismiss();
			}			
		}
	}

}
