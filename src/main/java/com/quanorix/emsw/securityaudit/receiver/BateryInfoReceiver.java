/*
 * Caches the battery charge level from battery-change broadcasts and hands it out through the
 * ReceiverInfo interface, so registering code can register with getIntentFilter and later poll
 * getReceivedData.
 */
package com.quanorix.emsw.securityaudit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanorix.emsw.library.receiver.ReceiverInfo;

public class BateryInfoReceiver extends BroadcastReceiver implements ReceiverInfo {
	
	// battery level
	private int myLevel = -1;
	private final IntentFilter myIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	@Override
	public IntentFilter getIntentFilter() {
	    return myIntentFilter;
	}

	@Override
	public String getName() {
	    return "BATTERY_BR";
	}

	@Override
	public Object getReceivedData() {
	    return new Integer(myLevel);
	}

	@Override
	public void onReceive(Context context, Intent intent) {	    
	    // Each broadcast overwrites the cache, and a missing extra stores 0, so -1 means no
	    // broadcast has arrived yet.
	    myLevel = intent.getIntExtra("level", 0);
	}
}
