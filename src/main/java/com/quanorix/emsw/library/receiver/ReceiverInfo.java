/*
 * Contract for registry entries: a lookup name, the IntentFilter used to register them, and a
 * getter for received data.
 */
package com.quanorix.emsw.library.receiver;

import android.content.IntentFilter;

public interface ReceiverInfo {
	public String getName();

	public IntentFilter getIntentFilter();

	public Object getReceivedData();
}
