/*
 * Runs an on-demand scan off the UI thread in up to three phases: installed launcher apps, an
 * explicit file list, then directory trees walked by the native scanner. It shares state with
 * OdScanActivity through plain fields: cancel and stop flags, dialog objects whose flags it polls,
 * and a handler it posts messages to so the UI thread shows dialogs. When a threat needs a user
 * decision it posts messages, then sleeps in 200 ms steps until the dialog answers or the scan is
 * stopped. Counts and times from all phases are summed into the scan log at the end.
 */
package com.quanorix.emsw.antivirus;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;

import java.util.List;

/**
 * This class implements the scanning thread which runs on background. 
 * It's constructor requires reference to the parent activity.
 */
class ScanThread extends Thread {
	/**
	 * Owner activity whose flags, dialogs, settings and handler connect this thread to the UI.
	 */
	final OdScanActivity activity;

	ScanThread(OdScanActivity owner) {
		activity = owner;
	}

	@Override
	public void run() {
		// Gives this thread its own Looper; it is quit at the end of run.
		Looper.prepare();
		// Opens the scan log record that finishScanLog closes either at the end of the try block
		// or in the catch.
		LogConstants.prepareScanLog();

		long timeWasted = 0;
		// The app and file phases add one per scanned file, while the directory phase adds the
		// native scanner's own totals.
		int totalFilesCount = 0, infectedFilesCount = 0, cleanedFilesCount = 0;
		try {

			/* Scan the apps */

			Native.Scan("", 0);

			// The app phase runs only when the activity asked for it and the setting is on, which
			// it is by default.
			if (activity.bScanApps) {
				if (activity.mySettings.getBoolean("AntivirusOdApplicationScan", true)) {
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

					PackageManager pm = activity.myContext.getPackageManager();
					// Results are launcher activities, so an app with two launcher activities is
					// scanned twice.
					List<ResolveInfo> packageList = pm.queryIntentActivities(mainIntent, 0);

					for (int i = 0; i < packageList.size(); i++) {
						// scan only user applications
						if ((packageList.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
							// Time is measured around the native call only, so waiting on a dialog
							// is not counted.
							long timeStart = android.os.SystemClock.uptimeMillis();

							String fileName = packageList.get(i).activityInfo.applicationInfo.sourceDir;
							activity.dlgScan.ActualyScannedFile(fileName);
							String zViriName;

							zViriName = Native.OdScanFile(fileName);

							totalFilesCount++;
							timeWasted += android.os.SystemClock.uptimeMillis() - timeStart;

							// A null or empty name means clean; any other string is the threat
							// name.
							if (zViriName != null && zViriName.length() != 0) {
								infectedFilesCount++;

								// alocate structure containing information about app
								activity.dlgApkInfected.myPackageUri = Uri.fromParts("package", packageList.get(i).activityInfo.applicationInfo.packageName, null);
								// The dialog fields are filled before the message is posted, so
								// the UI thread reads them when it handles it.
								activity.dlgApkInfected.myApkName = fileName;
								activity.dlgApkInfected.myViriName = zViriName; // konec inicializacie struktury zaznamu
								activity.dlgApkInfected.bScanOdType = true;
								// Reset so that cleanedFilesCount rises only if the dialog side
								// sets this back to true.
								activity.dlgApkInfected.bResultDeleted = false;
								LogHelper.getInstance().logEvent(1, LogConstants.categoryGeneral, LogConstants.flagAntivirus, "OdScanActivity.DialogUpdater.run().myViriName+=" + zViriName + ", myApkName=" + fileName);
								// After posting, the loop below polls every 200 ms until the
								// dialog finishes or the scan is cancelled or stopped.
								activity.myMsgHandler.sendMessage(Message.obtain(null, 16777223));
								do {
									try {
										Thread.sleep(200); // sleep for 0.2s just to put thread to wait mode
									} catch (InterruptedException e) {
										Log.e("Ems", "-DialogUpdater run sleep app catch");
									}
								} while (!(activity.dlgApkInfected.bFinished || (activity.bStop || activity.dlgScan.bCanceled)));
								if (activity.dlgApkInfected.bResultDeleted) {
									cleanedFilesCount++;
								}

								// Posted after the wait, whether the dialog finished or the scan
								// was stopped.
								activity.myMsgHandler.sendMessage(Message.obtain(null, 16777224));
							}
						}
						// Checked after each app, clean or infected, so a cancel takes effect
						// before the next native scan.
						if (activity.dlgScan.bCanceled || activity.bStop) {
							// stop the search
							break;
						}
					}
				}
			}
			// scan the file system
			if (!activity.dlgScan.bCanceled && !activity.bStop) {
				// A null filePaths skips this phase.
				if (activity.filePaths != null) {
					for (int i = 0; i < activity.filePaths.length; i++) {
						long timeStart = android.os.SystemClock.uptimeMillis();

						String fileName = activity.filePaths[i];
						activity.dlgScan.ActualyScannedFile(fileName);
						String zViriName;

						zViriName = Native.OdScanFile(fileName);

						totalFilesCount++;
						timeWasted += android.os.SystemClock.uptimeMillis() - timeStart;

						if (zViriName != null && zViriName.length() != 0) {
							// file is infected
							infectedFilesCount++;
							// With the alert setting on (the default), the user picks the action;
							// otherwise the stored default action is applied with no dialog.
							if (activity.mySettings.getBoolean("AntivirusOdShowAlertDialog", true)) {
								// Reset before posting so a previous threat's answer cannot end
								// the wait at once.
								activity.dlgVirusFound.bFinished = false;
								activity.dlgVirusFound.bCancelled = false;
								activity.dlgVirusFound.iResult = 0;
								// The path and the threat name travel as message objects; a third
								// message without a payload follows.
								activity.myMsgHandler.sendMessage(Message.obtain(null, 16777221, fileName));
								activity.myMsgHandler.sendMessage(Message.obtain(null, 16777222, zViriName));
								activity.myMsgHandler.sendMessage(Message.obtain(null, 16777219));
								do {
									try {
										Thread.sleep(200); // sleep for 0.2s just to put thread to wait mode
									} catch (InterruptedException e) {
										Log.e("Ems", "-DialogUpdater run sleep file catch2");
									}
								} while ((!activity.dlgVirusFound.bCancelled) && (!activity.dlgVirusFound.bFinished) && (!activity.dlgScan.bCanceled) && (!activity.bStop));
								// Leaves the file loop only when both the dialog and the scan were
								// cancelled, or stop is set; a dialog cancel alone falls through
								// to the switch with iResult still 0.
								if ((activity.dlgVirusFound.bCancelled && activity.dlgScan.bCanceled) || activity.bStop) {
									break;
								}

								// iResult 1 deletes the current threat and 2 quarantines it; a
								// zero return from the native call posts a message carrying
								// iResult as arg1 and logs at levelOff. Any other value, including
								// 0, only logs.
								switch (activity.dlgVirusFound.iResult) {
								case 1:
									if (Native.ScanActualThreatDelete() != 0) {
										Native.LogScanAddThreat(LogConstants.levelInfo);
									} else {
										activity.myMsgHandler.sendMessage(Message.obtain(null, 16777225, activity.dlgVirusFound.iResult, 0));
										Native.LogScanAddThreat(LogConstants.levelOff);
									}
									break;

								case 2:
									if (Native.ScanActualThreatQuarantine() != 0) {
										Native.LogScanAddThreat(LogConstants.levelWarning);
									} else {
										activity.myMsgHandler.sendMessage(Message.obtain(null, 16777225, activity.dlgVirusFound.iResult, 0));
										Native.LogScanAddThreat(LogConstants.levelOff);
									}
									break;

								default:
									Native.LogScanAddThreat(LogConstants.levelOff);
									break;
								}

								// Posted after each threat handled in this branch.
								activity.myMsgHandler.sendMessage(Message.obtain(null, 16777220));

							} else {
								// only default action, no GUI
								switch (activity.mySettings.getInt("AntivirusOdDefaultAction", 2)) {
								// The default action falls back to 2, quarantine, when the setting
								// is absent.
								case 1:
									if (Native.ScanActualThreatDelete() != 0) {
										Native.LogScanAddThreat(LogConstants.levelInfo);
									} else {
										Native.LogScanAddThreat(LogConstants.levelOff);
									}
									break;
								case 2:
									if (Native.ScanActualThreatQuarantine() != 0) {
										Native.LogScanAddThreat(LogConstants.levelWarning);
									} else {
										Native.LogScanAddThreat(LogConstants.levelOff);
									}
									break;
								default:
									Native.LogScanAddThreat(LogConstants.levelOff);
									break;
								}
							}
						}
						if ((activity.dlgScan.bCanceled) || (activity.bStop)) {
							// stop the search
							break;
						}
					}

				}
			}
			if ((!activity.dlgScan.bCanceled) && (!activity.bStop)) {
				// Example: no directories but a file list gives an empty array, so no walk runs;
				// with neither, the walk starts at "/".
				if (activity.dirPaths == null && activity.filePaths != null) {
					activity.dirPaths = new String[0];
				} else if (activity.dirPaths == null) {
					activity.dirPaths = new String[1];
					activity.dirPaths[0] = "/";
				}

				for (int i = 0; i < activity.dirPaths.length; i++) {
					if ((activity.dlgScan.bCanceled) || (activity.bStop)) {
						// stop the search
						break;
					}
					Native.Scan("", 0);
					Native.Scan(activity.dirPaths[i], 1);
					// sleep while thread is scanning for threats
					while (true) {
						try {
							String scanned;
							// Polled every 200 ms while the native walk runs; null marks the scan
							// cancelled.
							scanned = Native.ScanGetActualScanningPathFile();
							if (scanned == null) {
								activity.dlgScan.bCanceled = true;
							}
							// Because bCanceled was set above, a null path short-circuits before
							// length() is called; an empty path ends this directory's loop.
							if ((activity.dlgScan.bCanceled) || (activity.bStop) || (scanned.length() == 0)) {
								// stop the search
								break;
							}
							activity.dlgScan.ActualyScannedFile(scanned);
							// Each branch below ends with Native.OdScanContinue.
							if (Native.OdScanThreatFound() == 1) {
								// the walk is paused on the threat's file, which may be newer than the path read above
								scanned = Native.ScanGetActualScanningPathFile();
								if (activity.mySettings.getBoolean("AntivirusOdShowAlertDialog", true)) {
									activity.dlgVirusFound.bFinished = false;
									activity.dlgVirusFound.bCancelled = false;
									activity.dlgVirusFound.iResult = 0;
									activity.myMsgHandler.sendMessage(Message.obtain(null, 16777221, scanned));
									activity.myMsgHandler.sendMessage(Message.obtain(null, 16777222, Native.ScanGetActualThreat()));
									activity.myMsgHandler.sendMessage(Message.obtain(null, 16777219));
									// Here an interrupted sleep jumps to the outer catch, which
									// logs and resumes polling.
									do {
										Thread.sleep(200); // sleep for 0.2s just to put thread to wait mode
									} while ((!activity.dlgVirusFound.bCancelled) && (!activity.dlgVirusFound.bFinished) && (!activity.dlgScan.bCanceled) && (!activity.bStop));
									// On stop, the threat is logged at levelOff and the walk
									// resumed before leaving; bStop is set so the checks that
									// follow end every phase.
									if ((activity.dlgVirusFound.bCancelled && activity.dlgScan.bCanceled) || activity.bStop) {
										// stop the search
										activity.bStop = true;
										Native.LogScanAddThreat(LogConstants.levelOff);
										Native.OdScanContinue();
										break;
									}

									switch (activity.dlgVirusFound.iResult) {
									case 1:
										if (Native.ScanActualThreatDelete() != 0) {
											Native.LogScanAddThreat(LogConstants.levelInfo);
										} else {
											activity.myMsgHandler.sendMessage(Message.obtain(null, 16777225, activity.dlgVirusFound.iResult, 0));
											Native.LogScanAddThreat(LogConstants.levelOff);
										}
										break;
									case 2:
										if (Native.ScanActualThreatQuarantine() != 0) {
											Native.LogScanAddThreat(LogConstants.levelWarning);
										} else {
											activity.myMsgHandler.sendMessage(Message.obtain(null, 16777225, activity.dlgVirusFound.iResult, 0));
											Native.LogScanAddThreat(LogConstants.levelOff);
										}
										break;
									default:
										Native.LogScanAddThreat(LogConstants.levelOff);
										break;
									}

									activity.myMsgHandler.sendMessage(Message.obtain(null, 16777220));

									Native.OdScanContinue();

								} else {
									// only default action, no GUI
									switch (activity.mySettings.getInt(("AntivirusOdDefaultAction"), 2)) {
									case 1:
										if (Native.ScanActualThreatDelete() != 0) {
											Native.LogScanAddThreat(LogConstants.levelInfo);
										} else {
											Native.LogScanAddThreat(LogConstants.levelOff);
										}
										break;
									case 2:
										if (Native.ScanActualThreatQuarantine() != 0) {
											Native.LogScanAddThreat(LogConstants.levelWarning);
										} else {
											Native.LogScanAddThreat(LogConstants.levelOff);
										}
										break;
									default:
										Native.LogScanAddThreat(LogConstants.levelOff);
										break;
									}
									Native.OdScanContinue();
								}
							}

							// Pause between polls of the scanning path.
							Thread.sleep(200); // sleep for 0.2s

						} catch (Exception e) {
							// keep polling the native scanner after an error
							Log.e("Ems", "-DialogUpdater run catch3");
						}

					}
					// Mode 2 is sent only when the loop ended through cancel or stop.
					if ((activity.dlgScan.bCanceled) || (activity.bStop)) {
						// stop the search
						Native.Scan("", 2);
					}
					// The native totals are added once for each directory, after its polling loop
					// ends.
					totalFilesCount += Native.ScanGetTotal();
					infectedFilesCount += Native.ScanGetInfected();
					cleanedFilesCount += Native.ScanGetCleaned();
					timeWasted += Native.ScanGetTime(1);
				}

			}
			// write the scan result to the log
			if (activity.dlgScan.bCanceled || activity.bStop) {
				// A cancel or stop logs statusFail, otherwise statusOk; both record the summed
				// totals.
				LogConstants.finishScanLog(LogConstants.levelTrace, LogConstants.statusFail, timeWasted, cleanedFilesCount, totalFilesCount, infectedFilesCount, "");
			} else {
				LogConstants.finishScanLog(LogConstants.levelTrace, LogConstants.statusOk, timeWasted, cleanedFilesCount, totalFilesCount, infectedFilesCount, "");
			}

			// A stop skips the log detail screen, but a dialog cancel still opens it.
			if (!activity.bStop) {
				Intent logIntent = new Intent(activity.myContext, LogDetailActivity.class);
				logIntent.putExtra("SCANLOG_FILE", "");
				activity.myContext.startActivity(logIntent);
			}

			// Reached on every path that leaves the phases without an exception, cancelled or not.
			activity.myActivity.finish();
		} catch (Exception e) {
			// Any exception from the phases lands here and is logged as a failed scan with the
			// counts so far; the activity is not finished on this path.
			LogConstants.finishScanLog(LogConstants.levelTrace, LogConstants.statusFail, timeWasted, cleanedFilesCount, totalFilesCount, infectedFilesCount, "");
		}
		Looper.myLooper().quit();
		Looper.loop();

	}
}
