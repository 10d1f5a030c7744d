/*
 * Reads the device's SIM into the activity's mySimInDevice, then posts SIM_HAVE_BEEN_READED so
 * SimReadHandler closes the progress dialog after the field is set.
 */
package com.quanorix.emsw.antitheft;

import android.os.Message;

import com.quanorix.emsw.antitheft.commands.SimTools;

class SimReadTask implements Runnable {
	
	final SIMCardCollectionActivity activity;
	
	SimReadTask(SIMCardCollectionActivity act){
		activity = act;
	}

	public void run() {
		activity.mySimInDevice = SimTools.createIdentity(activity, null);
		activity.myProgressHandler.sendMessage(Message.obtain(null, SIMCardCollectionActivity.SIM_HAVE_BEEN_READED));
	}

}
