/*
 * Holds a fixed array of two ReceiverInfo objects, a BateryInfoReceiver and a USBInfoReceiver.
 * Callers can find one by name, and registerAll registers all of them with the constructor's
 * context. registerAll casts each entry to BroadcastReceiver, so every entry placed here must also
 * be a BroadcastReceiver.
 */
package com.quanorix.emsw.library.receiver.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.receiver.ReceiverInfo;
import com.quanorix.emsw.securityaudit.receiver.BateryInfoReceiver;
import com.quanorix.emsw.securityaudit.receiver.USBInfoReceiver;

public class ReceiverRegistry {

	private final ReceiverInfo[] receivers;
	private final Context context;

	public ReceiverRegistry(Context context) {
		this.context = context;
		this.receivers = new ReceiverInfo[2];
		this.receivers[0] = new BateryInfoReceiver();
		this.receivers[1] = new USBInfoReceiver();

	}

	/**
	 * A linear search that returns the first entry whose name equals the argument, or null; a null
	 * argument matches nothing and gives null.
	 */
	public ReceiverInfo findReceiver(String name) {
		for (final ReceiverInfo info : this.receivers) {
			if (info != null && info.getName().equals(name)) {
				return info;
			}
		}
		return null;
	}

	public void registerAll() {
		for (final ReceiverInfo info : this.receivers) {
			if (info != null) {
				if (LogFile.debugLogging) {
					Log.d("Ems", "Registering BroadcastReceiver : " + info.getName());
				}
				// The filter comes from each receiver itself, so which broadcasts arrive depends
				// on that ReceiverInfo's getIntentFilter.
				this.context.registerReceiver((BroadcastReceiver) info, info.getIntentFilter());
			}
		}
	}
}
