/*
 * Runs a series of periodic maintenance jobs each time the wake-locked worker fires: a license
 * check, a software and database update, and a security audit. Each job is a period provider. Its
 * last run time is stored in the application settings under a key built from its class name, and
 * isTimeToDo compares that time with the provider's period before the job runs. When the license
 * has lapsed, the service stops the antitheft service, cancels all commands and stops itself. When
 * the updater fails repeatedly, the service submits an activation resync whose result
 * ResyncCallback handles through fields it reads from this class.
 */
package com.quanorix.emsw.library.services;

import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.antitheft.services.AntitheftService;
import com.quanorix.emsw.library.PeriodProvider;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.VersionChecker;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandScheduler;
import com.quanorix.emsw.library.command.ResultListener;
import com.quanorix.emsw.library.command.task.ActivationResyncCommand;
import com.quanorix.emsw.securityaudit.audit.AuditLogIO;
import com.quanorix.emsw.securityaudit.audit.AuditSnapshot;
import com.quanorix.emsw.securityaudit.audit.AuditStatusSource;
import com.quanorix.emsw.securityaudit.audit.Auditor;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;
import com.quanorix.emsw.update.download.Updater;

public class EmsPeriodicService extends WakeFullService {

	PreferenceStore mySettings;

	Updater myUpdater;
	Command myResyncCommand;
	/**
	 * Id the command runner returned for the last submitted resync command; ResyncCallback
	 * compares each result id with it, so only that command's result is acted on.
	 */
	int myResyncCmdId;
	ActivationStatusProvider myLicenceState;
	Auditor myAuditor;
	AuditStatusSource myAuditLogIO;
	CommandScheduler myCommandRunner;
	ResultListener _executionFinishCallBack;

	/**
	 * The task's class name completes this settings key, so two providers of the same class share
	 * one stored run time.
	 */
	final String TIME_PERIOD_PREFIX = "TIME_PERIOD_";
	boolean bLocDbgMsg = false;

	public EmsPeriodicService() {
		super("Ems-WakeFull-Service");
	}

	/**
	 * The name argument is not used; the no-argument constructor supplies the worker name.
	 */
	public EmsPeriodicService(String name) {
		this();
	}

	/**
	 * Fills each missing collaborator, mostly from the application object, and reports whether all
	 * six are set; fields that are already set are kept, so later runs reuse them.
	 */
	private boolean init() {
		if (mySettings == null)
			mySettings = ((EmsApplication) getApplication()).getSettings();
		if (myLicenceState == null)
			myLicenceState = (EmsApplication) getApplication();
		if (myCommandRunner == null)
			myCommandRunner = ((EmsApplication) getApplication())
					.getCommandRunner();
		if (myUpdater == null)
			myUpdater = new Updater(this,
					((EmsApplication) getApplication()).getSettings());
		if (myAuditor == null)
			myAuditor = new Auditor(((EmsApplication) getApplication()));
		if (myAuditLogIO == null)
			myAuditLogIO = new AuditLogIO(getApplication());
		return mySettings != null && myLicenceState != null
				&& myCommandRunner != null && myUpdater != null
				&& myAuditor != null && myAuditLogIO != null;
	}

	/**
	 * Decides whether a provider's task is due from its stored last run time and its period; a
	 * null provider is never due. Example: with a last run at 1,000,000 ms and a period of
	 * 3,600,000 ms, at 4,000,000 ms there are 600,000 ms left, more than 5 minutes, so the task is
	 * not due; at 4,400,000 ms there are 200,000 ms left, so it is due.
	 */
	private boolean isTimeToDo(PeriodProvider first) {
		boolean bRet = true;
		if (bLocDbgMsg)
			Log.i("Ems", "+isTimeToDo " + first.getClass().getName());
		if (first != null) {
			long updateTime = mySettings.getLong(TIME_PERIOD_PREFIX
					+ first.getClass().getName(), -1);
			long actualTime = System.currentTimeMillis();
			long period = first.getPeriod(mySettings, this);
			if (bLocDbgMsg)
				Log.i("Ems", " isTimeToDo " + first.getClass().getName()
						+ " updateTime=" + updateTime + " actualTime="
						+ actualTime + " period=" + period);
			// a period of -999 disables the task; otherwise it is due unless it
			// ran before, the clock did not go back and more than 5 minutes remain
			if ((-999) == period || -1 != updateTime
					&& actualTime >= updateTime
					&& (updateTime + period - actualTime) > 5L * 60L * 1000L)
				bRet = false;
		} else {
			bRet = false;
		}
		if (bLocDbgMsg)
			Log.i("Ems", "-isTimeToDo bRet=" + bRet);
		return bRet;
	}

	/**
	 * Stores the current time as the provider's last run, under the same key isTimeToDo reads;
	 * null providers are skipped.
	 */
	private void saveDoTime(PeriodProvider first) {
		if (bLocDbgMsg)
			Log.i("Ems", "+saveDoTime " + first.getClass().getName());
		if (first != null) {
			mySettings.putLong(TIME_PERIOD_PREFIX
					+ first.getClass().getName(), System.currentTimeMillis());
		}
		if (bLocDbgMsg)
			Log.i("Ems", "-saveDoTime " + first.getClass().getName());
	}

	/**
	 * Registers a new ResyncCallback with the command runner; this happens before the resync
	 * command is submitted, so its result cannot arrive before a listener exists.
	 */
	private void setCallbacks() {
		if (bLocDbgMsg)
			Log.i("Ems", " EmsPeriodicService setCallbacks");

		_executionFinishCallBack = new ResyncCallback(this);

		myCommandRunner.registerListener(_executionFinishCallBack);

	}

	/**
	 * Runs the license check, the update and the audit in that order, each gated by isTimeToDo; a
	 * lapsed license ends the run before the other two.
	 */
	@Override
	void doWork(Intent intent) {
		init();
		if (bLocDbgMsg)
			Log.i("Ems", "+doWork");
		if (isTimeToDo(myLicenceState)) {
			if (bLocDbgMsg)
				Log.i("Ems", " doWork myLicenceState");
			// The time is stored before the license is checked, so the check runs at most once per
			// period, whatever its outcome.
			saveDoTime(myLicenceState);
			if (!myLicenceState.isLicenseActive()) {
				// license not available anymore
				// kill active services
				stopService(new Intent(this, AntitheftService.class));
				// finish all commands
				myCommandRunner.cancelAll();
				// kill yourself
				stopSelf();
				if (bLocDbgMsg)
					Log.i("Ems", "-doWork");
				return;
			}
		}

		if (isTimeToDo(myUpdater)) {
			if (bLocDbgMsg)
				Log.i("Ems", " doWork myUpdater");
			try {

				// A software version check runs first; when it reports an update, the overall
				// security status is recomputed.
				VersionChecker softwareVersionChecker = new VersionChecker(getApplicationContext());
				if (softwareVersionChecker.checkForUpdate()) {
					SecurityStatusChecker.getInstance((EmsApplication) getApplication()).computeStatus();
				}

				// The account credentials from the activation state are passed to the updater.
				String userName = myLicenceState.getStateObj().getUserName();
				String password = myLicenceState.getStateObj().getPassword();

				if (LogFile.debugLogging) {
					Log.i("Ems", "--EmsPeriodicService.doWork : ready to check for database update");
				}

				// Only a successful run stores the time, so after a failure the update is tried
				// again on the next run.
				if (myUpdater.runRevertable("mobile-update.example",
						userName, password)) {
					if (bLocDbgMsg)
						Log.i("Ems", " doWork myUpdater.revertable");
					saveDoTime(myUpdater);
				} else {
					if (myUpdater.getErrorCount() == 3) {
						// resync the activation when the updater reports 3
						myResyncCommand = new ActivationResyncCommand(
								getApplication(), 1);
						setCallbacks();
						// The returned id is kept so ResyncCallback can tell this command's result
						// from the others.
						myResyncCmdId = myCommandRunner
								.submit(myResyncCommand);
					}
				}
			} catch (Exception ex) {
				// An exception from the version check or the update is swallowed and printed only
				// with debug logging; the audit step still runs.
				if (LogFile.debugLogging) {
					ex.printStackTrace();
				}
			}
		}

		// The periodical audit is on unless the setting is false; the mask defaults to 511, and a
		// mask of 0 or less skips the audit.
		boolean hasPeriodicalAuditEnabled = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("SECAUDIT_PERIODICAL_CHECK", true);

		int auditChecksToRun = mySettings.getInt("SECAUDIT_MASK", 511);

		if (hasPeriodicalAuditEnabled && auditChecksToRun > 0
				&& isTimeToDo(myAuditor)) {
			if (bLocDbgMsg)
				Log.i("Ems", " doWork myAuditor");
			// Items are rebuilt from the settings and filtered by the mask before auditing. The
			// results are logged and the time stored only when doAudit returns true; otherwise the
			// audit is tried again on the next run.
			myAuditor.initItems(mySettings, getApplication());
			myAuditor.applyMask(getApplication());
			if (myAuditor.doAudit()) {
				AuditSnapshot as = new AuditSnapshot(false,
						getApplicationContext());

				SecurityAuditResult[] audits = myAuditor.getLastResults();

				myAuditLogIO.applyAudit(as.buildLogAudit(audits));
				saveDoTime(myAuditor);
			}
		}
		if (bLocDbgMsg)
			Log.i("Ems", "-doWork");
	}

}
