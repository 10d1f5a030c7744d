/*
 * Keeps a connected flag for USB mass storage from media-shared and UMS connect or disconnect
 * broadcasts, and exposes it through ReceiverInfo under a fixed name so getReceivedData can be
 * polled.
 */
package com.quanorix.emsw.securityaudit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanorix.emsw.library.receiver.ReceiverInfo;

public class USBInfoReceiver extends BroadcastReceiver implements ReceiverInfo {
	
	/**
	 * Stays false until a connect-type broadcast arrives.
	 */
	private boolean myIsConnected = false;
	private final IntentFilter myIntentFilter;

	public USBInfoReceiver() {
		myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
	    myIntentFilter.addAction(Intent.ACTION_UMS_CONNECTED);
	    myIntentFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
	}

	@Override
	public IntentFilter getIntentFilter() {
	    return myIntentFilter;
	}

	@Override
	public String getName() {
	    return "USB_BR";
	}

	@Override
	public Object getReceivedData() {
	    return new Boolean(myIsConnected);
	}

	@Override
	public void onReceive(Context context, Intent intent) {	    
	    // Media-shared and UMS-connected both mark the device connected, only UMS-disconnected
	    // clears it, and any other action leaves the flag as it was.
	    if (Intent.ACTION_MEDIA_SHARED.equals(intent.getAction()) || Intent.ACTION_UMS_CONNECTED.equals(intent.getAction()))
	        myIsConnected = true;
	    else if (Intent.ACTION_UMS_DISCONNECTED.equals(intent.getAction()))
	        myIsConnected = false;
	}
}
