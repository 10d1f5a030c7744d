package com.quanorix.emsw.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.emsw.antitheft.LockActivity;

/**
 * Registered by LockingDialog while the lock screen is up. When the system dialogs are closed, for
 * example by the home key, the lock screen is brought back to the front.
 */
public class HomeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent lock = new Intent(context, LockActivity.class);
		lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(lock);
	}
}
