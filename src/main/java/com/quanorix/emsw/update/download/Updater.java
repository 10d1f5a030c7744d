/*
 * Runs a database update as a chain of actions: fetch the metafile URL, open a download stream,
 * turn the stream into a File, then replace the current database. Each action that runs is pushed
 * onto a revert stack so that revert can close them newest first. onRequest clears that stack and
 * starts an UpdateTask on a new thread, runRevertable makes up to three attempts itself, and
 * getPeriod reads the auto-update interval from the preference store. The four action objects, the
 * revert stack and the error count are shared by all of these methods.
 */
package com.quanorix.emsw.update.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PeriodProvider;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Updater implements RequestListener, PeriodProvider {

	/**
	 * Each action is created once in the constructor and reused on every attempt and every
	 * request.
	 */
	final UpdateAction downloader;
	final UpdateAction fileWriter;
	final UpdateAction replacer;
	final UpdateAction metaFetcher;

	Thread revertThread = null;
	Thread updateThread = null;

	final UpdateTimestamp backup;

	UpdateTask revertTask = null;
	// actions to undo, in order of execution
	final List revertStack;
	/**
	 * runRevertable resets this once its pre-checks pass. It then counts attempts whose write step
	 * returned no file or that threw an ActionExecutionException.
	 */
	int errorCount = 0;
	boolean debugLog = false;

	Context context;
	final PreferenceStore settings;
	volatile boolean done;
	
	private Handler handler;

	public Updater(Context context, PreferenceStore settings) {

		LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan, "Updater.Updater() += entering constructor...");
		this.context = context;
		this.settings = settings;
		done = false;
		downloader = new CreateStreamAction(context);
		fileWriter = new VersionCheckAction(context);
		replacer = new ReplaceDbAction(context);
		metaFetcher = new GetMetaFileAction();
		backup = new UpdateTimestamp((EmsApplication) context.getApplicationContext());
		revertStack = new ArrayList();
		LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan, "Updater.Updater() -= leaving constructor...");
	}

	/**
	 * True for an empty list, a negative index or an index at or past the end. For a list of size
	 * 3, index 3 gives true and index 2 gives false.
	 */
	private boolean isOutOfRange(List aColl, int aIndex) {
		boolean result = false;
		if (aColl.size() == 0)
			result = true;
		if (aIndex < 0)
			result = true;
		if ((aIndex >= aColl.size()))
			result = true;
		return result;
	}

	public void revert() {
		if (debugLog)
			Log.d("EmsUpdate", "+revert");
		try {
			if (revertStack == null || revertStack.size() == 0) {
				return;
			}
			// Walks from the newest action down to the oldest, so actions close in the reverse of
			// their execution order.
			for (int i = revertStack.size() - 1; i >= 0; i--) {
				if (!isOutOfRange(revertStack, i)) {
					((UpdateAction) revertStack.get(i)).close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Clearing sits outside the try, so the stack is emptied even when a close throws and the
		// loop stops early.
		revertStack.clear();
		if (debugLog)
			Log.d("EmsUpdate", "-revert");
	}

	/**
	 * With no handler set, the status is dropped.
	 */
	protected void sendStatus(int aStatus) {
		if (this.handler != null)
			this.handler.sendMessage(Message.obtain(null, aStatus));
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onRequest(String targetURL, String user, String password) { // asyncRevertable

		LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan, "Updater.asyncRevertable() += entering method...");
		done = false;
		if (debugLog)
			Log.d("EmsUpdate", "+asyncRevertable");
		// Clearing before the thread starts keeps actions from an earlier request out of this
		// run's revert.
		this.revertStack.clear();
		this.revertTask = new UpdateTask(this, targetURL, user, password);
		updateThread = new Thread(this.revertTask, "UpdateRevertableThread");
		updateThread.start();
		LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan, "Updater.asyncRevertable() -= leaving method...");
		if (debugLog)
			Log.d("EmsUpdate", "-asyncRevertable");
	}

	public int getErrorCount() {

		return this.errorCount;
	}

	public boolean runRevertable(String targetURL, String user, String password) {

		// Any null or empty argument returns false before any network check, and errorCount is
		// left unchanged.
		if (targetURL == null || user == null || password == null || targetURL.length() == 0 || user.length() == 0 || password.length() == 0) {

			return false;
		}
		final int RETRY_COUNT = 3;
		boolean isAllOk = false;
		URL result;
		BufferedInputStream downloadStream;

		if (debugLog)
			Log.d("Ems2Update", "if( !Tools.isNetworkAvailable(myContext) );");
		if (!Tools.isNetworkAvailable(this.context)) {
			LogHelper.getInstance().logEvent(
					256,
					LogConstants.maskError,
					LogConstants.flagScan,
					"Updater.revertable() == No internet connection available, thus ending the update process");
			return false;
		}
		if (debugLog)
			Log.d("Ems2Update", "if ( !Tools.isServerAccessible(GlobalConstants.VIRUS_DB_METAFILE) )");
		// An unreachable metafile URL ends the run with false and no attempts.
		if (!Tools.isUrlStringReachable("http://update.example/mobile/ad/update.ver")) {
			LogHelper
					.getInstance()
					.logEvent(
							256,
							LogConstants.maskError,
							LogConstants.flagScan,
							"Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");
			return false;
		}
		errorCount = 0;
		int retryCount = 0;
		// Allows at most three attempts. A replace that returns false, a null file or any
		// exception uses up one attempt and loops again. A successful replace or a null metafile
		// URL leaves at once. For example, a failed replace followed by a successful one ends on
		// the second attempt with true.
		while (retryCount < RETRY_COUNT) {
			if (debugLog)
				Log.d("Ems2Update", "while(retryCount < RETRY_COUNT ) count =  " + retryCount);
			retryCount++;
			try {

				// ---------Fetch update version
				result = (URL) metaFetcher.execute(null);
				if (debugLog)
					Log.d("Ems2Update", "URL result = myGetMetaFile.execute(null); url " + result);
				if (result != null) {
					if (debugLog)
						Log.d("Ems2Update", "if( result != null) ");
					// ---------Download database file
					downloadStream = (BufferedInputStream) this.downloader.execute(StreamParams.create(result, user, password));
					// Each action is pushed only after its execute returns, so an action that
					// throws is not on the stack when revert runs.
					this.revertStack.add(this.downloader);
					// ---------Write database file
					File downloadedDB = (File) this.fileWriter.execute(VersionCheckParams.create(downloadStream, settings));
					this.revertStack.add(this.fileWriter);
					if (downloadedDB != null) {
						if (debugLog)
							Log.d("Ems2Update", "if(downloadedDB != null) ");
						// ---------Replace old db with new db
						if ((isAllOk = (Boolean) this.replacer.execute(downloadedDB)) == true) {
							if (debugLog)
								Log.d("Ems2Update", "if( (isAllOk = myReplaceDBAction.execute( downloadedDB ) ) == true ) true ");
							this.backup.updateTimestamp();
							break;
						} else {
							if (debugLog)
								Log.d("Ems2Update", "if( (isAllOk = myReplaceDBAction.execute( downloadedDB ) ) == true ) else ");
							LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
									"Updater.revertable() += Error while replacing the virus database with a newer version.");
							// The replacer is pushed only when it returned false. On success the
							// loop breaks without pushing it.
							this.revertStack.add(this.replacer);
						}
					} else {
						// A null file counts as an error but does not revert, and the loop
						// retries.
						this.errorCount++;
					}
				} else {
					if (debugLog)
						Log.d("Ems2Update", "if(downloadedDB != null) else");
					LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
							"Updater.revertable() += Invalid or corrupted virus database metafile");
					// Error code 0 counts as success without any download. Any other code leaves
					// isAllOk false. In both cases the break below ends the loop without a retry.
					if (this.metaFetcher.getErrorCode() == 0) {// 0: virus database is up to date
						if (debugLog)
							Log.d("Ems2Update", "if(myGetMetaFile.getCheckCode() == Native.VIRUS_DB_UP_TO_DATE) true");
						isAllOk = true;
						this.backup.updateTimestamp();
					} else {
						if (debugLog)
							Log.d("Ems2Update", "if(myGetMetaFile.getCheckCode() == Native.VIRUS_DB_UP_TO_DATE) false");
					}
					if (debugLog)
						Log.d("Ems2Update", "break");
					break;
				}
			} catch (Exception ex) {
				if (debugLog)
					Log.d("Ems2Update", "catch(Exception ex) " + ex.getMessage());
				LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
						"Updater.revertable() += An Exception has been thrown");
				LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
						"Updater.revertable() == Exception message:" + ex.getMessage());
				// Only an ActionExecutionException raises errorCount and reverts. Other exceptions
				// are logged, and the loop moves on to the next attempt.
				if (ex instanceof ActionExecutionException) {
					if (debugLog)
						Log.d("Ems2Update", "if( ex instanceof ActionExecutionException ) ");
					this.errorCount++;
					this.revert();
				}
				if (LogFile.debugLogging) {
					ex.printStackTrace();
				}
			}
		}
		// True only if a replace returned true or the metafile fetch reported code 0.
		return isAllOk;
	}

	@Override
	public long getPeriod(PreferenceStore settings, Context context) {

		// Returns -1 when either argument is null. These parameters hide the fields of the same
		// names.
		long result = -1;
		if (settings != null && context != null) {
			// The default is 24 * 3600 * 1000 = 86,400,000 ms, which is one day.
			result = settings.getLong("EMS_AUTOUPDATE_PERIOD_VALUE", 24 * 3600 * 1000);
		}
		return result;
	}
}
