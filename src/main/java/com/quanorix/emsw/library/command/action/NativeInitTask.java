/*
 * Runs the one-time startup sequence for the scanning engine as a Command. It clears two stored
 * update strings, extracts the native libraries and signature database from raw resources,
 * configures and starts the Native engine from stored preferences, loads a threshold through
 * MainTools, and marks the password, recipient and antispam stores ready. Each step that fails
 * records a CommandFailure in error and returns false. execute stops at the first failure and
 * clears started, so a later execute call runs the whole sequence again. getError exposes that
 * failure, and error is reset to null only after every step passes.
 */
package com.quanorix.emsw.library.command.action;

import android.app.Application;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antispam.AntispamRulesListManager;
import com.quanorix.emsw.antitheft.commands.RecipientStore2;
import com.quanorix.emsw.library.FileExtractor;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.MainTools;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;
import com.quanorix.emsw.library.command.CommandFailure;

import java.io.File;

/**
 * Initialize static library and prepare directories and files.
 */
public class NativeInitTask implements Command {

	final Application application;
	/**
	 * Set before the steps run and reset to false on any failure, so only a fully successful run
	 * makes later execute calls do nothing.
	 */
	boolean started;
	/**
	 * Holds the failure from the most recent failed step; a retry does not clear it until a step
	 * fails again or the whole sequence passes.
	 */
	CommandError error;

	public NativeInitTask(Application app) {
		this.application = app;
		this.started = false;
		this.error = null;
	}

	@Override
	public int getType() {
		// Type code 1 identifies this command and is also passed to each CommandFailure built
		// here.
		return 1;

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
		return error;
	}

	@Override
	public void execute() {
		if (!started) {
			started = true;
			if (LogFile.debugLogging) {
				Log.i("Ems", "-------------------------Starting to execute a command : " + this.toString());
			}
			((EmsApplication) this.application.getApplicationContext()).getSettings().putString("UPDATES_VERSION", "");
			((EmsApplication) this.application.getApplicationContext()).getSettings().putString("UPDATES_DOWNLINK", "");
			// The steps run in this fixed order, and the first one returning false ends the run,
			// so a later call starts again from extraction.
			if (false == extractResources()) {
				started = false;
				return;
			}
			if (false == initNativeEngine()) {
				started = false;
				return;
			}
			if (false == initScanner()) {
				started = false;
				return;
			}
			if (false == activateProtection()) {
				started = false;
				return;
			}

			error = null;
		}
	}

	private boolean extractResources() {
		// extract native libraries and the signature database from the APK
		// resources
		final FileExtractor fe = new FileExtractor(this.application.getApplicationContext());
		// Each extraction runs only if the previous one succeeded, so result turns false at the
		// first failing file and the remaining files are skipped.
		boolean result = fe.extractFile(R.raw.scanner_arm, "scanner_arm.dll");
		if (result) {
			result = fe.extractFile(R.raw.unpack_arm, "unpack_arm.dll");
		}
		if (result) {
			result = fe.extractDb(R.raw.esetav_ad, "esetav_ad.smp");
		}

		// One message covers all three extractions; which file failed is not recorded in the
		// error.
		if (!result) {
			error = new CommandFailure(
					this.getType(),
					this.application.getString(R.string.Default_ErrorMsg_ExtractingResources));
			error.capture();
			return false;
		}
		return true;
	}

	private boolean initNativeEngine() {
		// get instance
		final PreferenceStore settings = ((EmsApplication) this.application).getSettings();
		// DIR'S FOR SCANNER INITIALIZATION
		// information files
		final File fileDir = this.application.getApplicationContext().getFilesDir();

		// quarantine
		String quaDir = null;
		// getExternalFilesDir returns null when external storage is not available, and in that
		// case the fixed /sdcard path below is used instead.
		if (Tools.isSdkAtLeast8()) {
			File dir = this.application.getApplicationContext().getExternalFilesDir("/quarantine/"); // version 8+
			if (dir != null) {
				quaDir = dir.getPath();
			}
		}
		if (quaDir == null) {
			// With package name p the fallback is "/sdcard/Android/data/p/quarantine/", ending in
			// a slash, unlike the getPath result above.
			String sdDir = "/sdcard/Android/data/" + this.application.getApplicationContext().getPackageName();
			quaDir = sdDir + "/quarantine/";
		}

		// SET DEFAULT VALUES FOR SCANNER INITIALIZATION
		// default file extensions for OD
		final boolean a = settings.getBoolean("AntivirusOdExtensionsSensitive",
				true);
		// With the extension option on, the stored mask (default 7) is passed to the engine; with
		// it off, 0 is passed.
		if (a) {
			final int exp = settings.getInt("AntivirusOdExtensions", 7);
			Native.ScanSetExtensions(exp);
		} else {
			Native.ScanSetExtensions(0);
		}

		// starting directory
		Native.ScanSetPath(fileDir.getPath());

		// quarantine folder
		Native.ScanSetQuarantinePath(quaDir);

		// set maximum stored logs count per category
		Native.LogSetStoredLogsCnt(LogConstants.logCategoryFile, 10 + (settings.getInt("AntivirusOdStoredLogs", 1) * 10));
		// Each limit is 10 plus ten times the stored index: the default index 1 gives 20, and
		// index 3 gives 40.
		Native.LogSetStoredLogsCnt(LogConstants.logCategoryScan, 10 + (settings.getInt("SECAUDIT_MAX_STOREDLOGS_INDEX", 1) * 10));

		// SET ON-DEMAND SCANNER SETTINGS
		// create the od struct
		final Native.ODSettings odSettings = new Native.ODSettings();

		// set options
		odSettings.iHeuristics = settings.getBoolean("AntivirusOdHeuristics",
		// default
				true) ? 1 : 0;

		// The stored nesting depth is passed on plus one, so the default 3 reaches the engine as
		// 4.
		odSettings.iArchiveNesting = settings.getInt("AntivirusOdArchiveNesting",
		// default
				3) + 1;

		// set the struct
		Native.ScanSetOd(odSettings);

		// SET ON-ACCESS SCANNER SETTINGS
		// create the oa struct
		final Native.OASettings oaSettings = new Native.OASettings();

		// set options
		oaSettings.iHeuristics = settings.getBoolean(
				"AntivirusOaHeuristics",
				// default
				true) ? 1 : 0;

		// Same plus-one rule as the on-demand setting: the default 3 becomes 4.
		oaSettings.iArchiveNesting = settings.getInt("AntivirusOaArchiveNesting",
		// default
				3) + 1;

		// set the struct
		Native.ScanSetOa(oaSettings);

		// check if everything has worked
		boolean result = true;
		// A non-zero Initialize result counts as failure, and Deinitialize is called before the
		// error is recorded to undo the partial setup.
		if (Native.Initialize() != 0) {
			Native.Deinitialize();
			this.error = new CommandFailure(
					this.getType(), this.application.getString(R.string.Default_ErrorMsg_LoadNative));
			this.error.capture();
			result = false;
		}
		Native.isInitialized = true;
		return result;
	}

	private boolean initScanner() {
		// Always returns true, so this step never stops the sequence through error.
		MainTools.getInstance().loadTresholdFromSettings(this.application.getApplicationContext());
		return true;
	}

	private boolean activateProtection() {
		// Any exception from loading the password manager or marking either store ready is wrapped
		// into a CommandFailure, and the step reports failure.
		try {
			final PasswordManager manager = PasswordManager.initialize(this.application.getApplicationContext());
			manager.load();
			RecipientStore2.getInstance(this.application.getApplicationContext()).setReady(true);
			AntispamRulesListManager.getInstance(this.application.getApplicationContext()).setReady(true);
		} catch (Exception e) {
			this.error = new CommandFailure(this.getType(), e);
			this.error.capture();
			return false;
		}
		return true;
	}
}
