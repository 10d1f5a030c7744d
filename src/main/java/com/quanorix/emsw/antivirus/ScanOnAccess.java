/*
 * Reacts to media and package broadcasts to drive on-access scanning. Ejecting storage stops a
 * running scan, clears the SD-card scan flag, disables native on-access scanning and the
 * download-folder observer, and sends a cancel to an open OnAccessDlgActivity. Mounting turns
 * these back on and may start an SD-card scan thread, and a package install starts a fresh
 * InstallThread. These steps are gated by the AntivirusOaEnable setting, default true; the unmount
 * flag, stopping a running scan and the status refresh are not. State that must outlast one
 * broadcast is held in static fields.
 */
package com.quanorix.emsw.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.activation.core.ActivationAwareReceiver;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;

/**
 * On-access scanner BroadcastReceiver
 */
public class ScanOnAccess extends ActivationAwareReceiver {
	public static final String THREAD_NAME = "FOUND_THREAD_NAME";
	public static final String THREAD_PATH ="FOUND_THREAD_PATH";
	/**
	 * Never assigned in this class; both uses check it for null first.
	 */
	public static OnAccessFileObserver myDownloadDirOnAccess;
	/**
	 * Set true on eject and false on mount.
	 */
	public static boolean bUnmounted = false;

	/** 
	 * Local debugging mode flag
	 */
	private static final boolean bLocDbgMsg = false;

	/** 
	 * Notification ident (SD-Card) 
	 */
	public static final int SCAN_SDCARD_NOTIFICATION = 531;

	/**
	 * Notification ident (Download dir)
	 */
	public static final int SCAN_DOWNLOAD_NOTIFICATION = 801;

	/**
	 * Notification ident (After install)
	 */
	public static final int SCAN_INSTALL_NOTIFICATION = 291;

	/**
	 * SD-Card scanning flag (Whether busy or not)
	 */
	static boolean bSdCardThreadRunning = false;

	/**
	 * Threat notification thread is running
	 */
	static boolean bOaNotificationThreadRunning = false;

	/**
	 * Cycles counter for notification thread.
	 */
	static int iNotifThreadWait = 0;

	/**
	 * Reference to the after-install scanning thread
	 */
	static InstallThread InstallTread = null;	

	/** 
	 * Initiate the SD-Card scanning 
	 */
	private void SDCardStartCheck() {
		// The native scan path is reset to the external storage root on every call, but a thread
		// starts only when the flag is clear; the flag is set before the start so a second mount
		// does not start another.
		Native.OaScanSetPath(android.os.Environment.getExternalStorageDirectory().getPath());
		if (bSdCardThreadRunning == false) {
			bSdCardThreadRunning = true;
			(new SdCardScanThread(this)).start();
		}
	}

	/**
	 * Stop the SD-Card scanning thread
	 */
	private void SDCardStopCheck() {
		// Only clears the flag; the thread object is not interrupted here, and the next
		// SDCardStartCheck may start a new thread.
		bSdCardThreadRunning = false;
	}

	Context myContext;
	PackageManager myPackageManager = null;
	PreferenceStore mySettings;
	
	/** 
	 * Receives Broadcast Intents
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stores the context and fetches the settings store from the application context, which
		// must be an EmsApplication or the cast throws.
		myContext = context;
		String action = intent.getAction();
		mySettings = ((EmsApplication) myContext.getApplicationContext()).getSettings();

		// stop running scan
		if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
			bUnmounted = true;
			// Runs whatever the on-access setting is: Native.Scan is called with an empty path and
			// 2 only while ScanIsScanning reports non-zero.
			if (Native.ScanIsScanning() != 0) {
				Native.Scan("", 2);
			}
		}
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			bUnmounted = false;
		}
		if (mySettings.getBoolean("AntivirusOaEnable", true)) {
			if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
				SDCardStopCheck();							// stop SD-Card scan thread
				Native.OaScanEnable(0);						// disable On-Access
				if (myDownloadDirOnAccess != null)			// disable download dir
					myDownloadDirOnAccess.stopWatching();
				// Send Cancel to dialog
				if (	com.quanorix.emsw.library.AbstractTaskMover
						.createTaskMover(myContext)
						.getIndexByName(OnAccessDlgActivity.class.getName()) != -1) {
					// getIndexByName returns -1 when OnAccessDlgActivity is absent; otherwise it
					// is relaunched with ACTUAL_ACTION_CANCEL, and NEW_TASK is needed because the
					// receiver's context is not an activity.
					Intent openDlgIntent = new Intent(myContext, OnAccessDlgActivity.class);
					openDlgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openDlgIntent.setAction(ACTUAL_ACTION_CANCEL);
					myContext.startActivity(openDlgIntent);
				}
			}
			else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				 Application application = (Application) myContext.getApplicationContext();
				 OngoingNotification notification = OngoingNotification.getInstance();
				 notification.setState(application, NotificationState.ScanningInstall);
				// The previous install thread's looper is quit and its reference dropped before a
				// new thread is made, so only the newest install thread is kept; the old thread is
				// not joined.
				if (InstallTread != null) {
					if (InstallTread.looper != null) {
						InstallTread.looper.quit();
						InstallTread.looper = null;
					}
					InstallTread = null;
				}
				InstallTread = new InstallThread(this);
				InstallTread.setContextAndIntent(context, intent);
				InstallTread.start();
			}
			else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				// Restarts the download observer stopped on eject, then turns on-access scanning
				// back on.
				if (myDownloadDirOnAccess != null) {
					myDownloadDirOnAccess.startWatching();
				}
				Native.OaScanEnable(1);							// enable On-Access
				if (mySettings.getBoolean("AntivirusOaSDCardScan", false)) {	// enable scanning on MEDIA_MOUNT
					SDCardStartCheck();						// Start SD-Card scanning thread
				}
			}
		}
		// Refreshes the security status for any of these three media events, whether or not
		// on-access is enabled.
		if (    Intent.ACTION_MEDIA_EJECT.equals(action) 		||
				Intent.ACTION_MEDIA_MOUNTED.equals(action)		||
				Intent.ACTION_MEDIA_UNMOUNTED.equals(action)			) {
			Tools.showSecurityStatus((EmsApplication) myContext.getApplicationContext());
		}
	}

	/** 
	 * Cancel action from OnAccessDlgActivity
	 */
	public static final String ACTUAL_ACTION_CANCEL = "ACTUAL_ACTION_CANCEL"; 
}
