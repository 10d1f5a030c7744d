/*
 * Starts the app's background pieces as a Command, but only while the license reported by the
 * application is active. It starts the SMS sender and antitheft services, sends an antispam init
 * broadcast, schedules an hourly repeating wake-up alarm, and puts a file observer on the external
 * downloads folder. The started flag limits this startup to once per instance and is never reset.
 * Nothing in this class assigns nextStep, which getError returns. When SecurityStatusChecker
 * reports status 0, the ongoing notification is switched to the all-ok state.
 */
package com.quanorix.emsw.library.command.action;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.antispam.AntispamIntentReceiver;
import com.quanorix.emsw.antitheft.services.AntitheftService;
import com.quanorix.emsw.antitheft.services.SMSenderService;
import com.quanorix.emsw.antivirus.OnAccessFileObserver;
import com.quanorix.emsw.antivirus.ScanOnAccess;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;
import com.quanorix.emsw.main.MainIntentReceiver;

import java.io.File;

public class ServicesStartTask implements Command {

	final Application application;
	boolean started;

	/**
	 * Returned by getError; this class never sets it.
	 */
	CommandError nextStep;
	final AlarmManager alarmManager;

	final ActivationStatusProvider license;
	final PreferenceStore settings;

	public ServicesStartTask(Application app) {
		this.application = app;
		this.started = false;
		// settings and license both come from casting the Application, so the constructor requires
		// an EmsApplication.
		this.settings = ((EmsApplication) app).getSettings();
		this.license = ((EmsApplication) this.application);

		this.alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

	}

	@Override
	public int getType() {
		return 2;

	}

	@Override
	public void setPriority(int priority) {
		// we don't use this

	}

	@Override
	public void setArgument(Object arg) {
		// we don't use this

	}

	@Override
	public Object getResult() {
		// we don't use this
		return null;
	}

	@Override
	public CommandError getError() {
		return nextStep;
	}

	/**
	 * Start the SMS sender service, enable Antispam, start AntitheftService, set
	 * TRIGGER_WAKEFULL_SERVICE alarm, mount onAccessFileObserver on the dir where
	 * Downloaded files are saved
	 */
	@Override
	public void execute() {
		// With an inactive license nothing happens and started stays false, so a call made after
		// activation still performs the startup.
		if (this.license != null && this.license.isLicenseActive()) {

			if (LogFile.debugLogging) {
				Log.i("Ems", "-------------------------Starting to execute a command : " + this.toString());
			}

			if (!started) {
				started = true;

				this.application.getApplicationContext().startService(
						new Intent(application.getApplicationContext(), SMSenderService.class));

				// make sure the Antispam is enabled
				final Intent antispamInit = new Intent(application, AntispamIntentReceiver.class);
				antispamInit.setAction("BROADCAST_ANTISPAM_INIT");
				this.application.getApplicationContext().sendBroadcast(antispamInit);

				// start AntitheftService
				final Intent intent = new Intent(application, AntitheftService.class);
				intent.setAction("EmsStartingService");
				this.application.getApplicationContext().startService(intent);

				// trigger the wakeful service every hour
				final Intent serviceIntent = new Intent(application, MainIntentReceiver.class);
				serviceIntent.setAction("TRIGGER_WAKEFULL_SERVICE");
				// The same target, action and request code 0 give a matching PendingIntent on
				// every run, so cancel removes any earlier alarm and repeated runs do not stack
				// alarms.
				final PendingIntent sender = PendingIntent.getBroadcast(application, 0, serviceIntent, 0);
				this.alarmManager.cancel(sender);
				// The trigger time is absolute elapsed time since boot, so 10000 ms is normally
				// already past and the first broadcast comes right away, then once an hour, waking
				// the device.
				this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 10000, AlarmManager.INTERVAL_HOUR, sender);

				// set a filesystem observer for the location where downloaded
				// files reside
				final String DOWNLOADS = Tools.isSdkAtLeast8() ? (Environment.DIRECTORY_DOWNLOADS) : ("download");

				final String storage8 = Environment.getExternalStorageDirectory() + "/" + DOWNLOADS;
				File storageDownloads8 = new File(storage8);
				// The folder is created if missing so the observer has a directory to watch.
				if (!storageDownloads8.exists()) {
					storageDownloads8.mkdir();
				}

				// The observer is kept in a static field of ScanOnAccess rather than in this task.
				ScanOnAccess.myDownloadDirOnAccess = new OnAccessFileObserver(storage8, application);
				ScanOnAccess.myDownloadDirOnAccess.startWatching();

				// show the all-ok notification state when the security status is fine
				if (SecurityStatusChecker.getInstance((EmsApplication) application).computeStatus() == 0) {
					OngoingNotification stat = OngoingNotification.getInstance();
					stat.setState(application, NotificationState.AllOk);
				}
			}
		}
	}
}
