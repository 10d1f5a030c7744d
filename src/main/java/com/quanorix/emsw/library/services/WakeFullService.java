package com.quanorix.emsw.library.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that holds a shared, reference counted partial wake lock
 * while its work runs and releases it when the work is done.
 */
public abstract class WakeFullService extends IntentService {
	/**
	 * One lock is shared by all subclasses and instances. Because it is reference counted, each
	 * acquire needs exactly one release.
	 */
	private static PowerManager.WakeLock myStaticLock = null;

	public WakeFullService(String name) {
		// The name argument is ignored; every subclass runs on a thread with this name.
		super("Ems-WakeFull-Service");
	}

	/**
	 * Acquires the shared wake lock; it is released after doWork finishes.
	 */
	public static void acquireStaticLock(Context context) {
		// Callers acquire before starting the service; onHandleIntent releases once per handled
		// intent.
		getLock(context).acquire();
	}

	private synchronized static PowerManager.WakeLock getLock(Context context) {
		if (myStaticLock == null) {
			PowerManager mgr = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			myStaticLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					WakeFullService.class.getName());
			myStaticLock.setReferenceCounted(true);
		}
		return (myStaticLock);
	}

	abstract void doWork(Intent intent);

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			doWork(intent);
		} finally {
			// In finally, so the count drops even when doWork throws.
			getLock(this).release();
		}
	}

}
