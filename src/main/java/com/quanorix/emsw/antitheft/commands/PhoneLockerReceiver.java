/*
 * Converts the result code of each broadcast it receives into the locker's result: RESULT_OK gives
 * 0 and anything else gives 1, which LockSmsSender polls.
 */
package com.quanorix.emsw.antitheft.commands;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhoneLockerReceiver extends BroadcastReceiver {
	final PhoneLocker phoneLocker;
	
	PhoneLockerReceiver(PhoneLocker phoneLocker) {
		this.phoneLocker = phoneLocker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Activity.RESULT_OK == getResultCode()) {
			phoneLocker.setResult(0);
		} else {
			phoneLocker.setResult(1);
		}
	}
}
