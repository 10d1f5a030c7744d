/*
 * Runs the native SD card scan in the background and handles each reported threat the way
 * OnAccessFileObserver does: with an alert activity, or with the default action and a log entry.
 * It shows the SD card scanning notification while it polls Native.OaScanWait. It stops when that
 * call returns 0 or less, or when ScanOnAccess.bSdCardThreadRunning is cleared, and then clears
 * the flag and refreshes the security status.
 */
package com.quanorix.emsw.antivirus;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.Tools;

public class SdCardScanThread extends Thread {
    final ScanOnAccess scanOnAccess;

    public SdCardScanThread(final ScanOnAccess scanOnAccess) {
        this.scanOnAccess = scanOnAccess;
    }

    @Override
    public void run() {
        // Read once, so changing the setting during a scan has no effect on this run.
        boolean showAlertDialog = this.scanOnAccess.mySettings.getBoolean("AntivirusOaShowAlertDialog", true);

        if (LogFile.debugLogging) {
            Log.d("Ems", "SdCardThread.run() +start");
        }

        try {
            // A 2 s pause comes before the scanning notification; an interrupt here is printed and
            // the thread carries on.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        OngoingNotification.getInstance().setState(
                (Application) this.scanOnAccess.myContext.getApplicationContext(), NotificationState.ScanningSDCard);
        try {
            int ret = 0;
            do {
                // A return of 2 is handled as a found threat; the threat name and the path come
                // from the native getters for the file being scanned.
                ret = Native.OaScanWait();
                if (ret == 2) {
                    if (showAlertDialog) {
                        // Started with the new-task flag and the same extras that
                        // OnAccessFileObserver uses.
                        Intent i = new Intent(this.scanOnAccess.myContext, OnAccessDlgActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        i.putExtra("FOUND_THREAD_NAME", Native.OaScanGetActualThreat());
                        i.putExtra("FOUND_THREAD_PATH", Native
                                .OaScanGetActualScanningPathFile());

                        this.scanOnAccess.myContext.startActivity(i);
                    } else {
                        // The same actions as in the file observer apply: 1 erases, 2 (the
                        // default) quarantines and any other value ignores. Erase and quarantine
                        // write the log entry only when the native result is nonzero.
                        int defAction = this.scanOnAccess.mySettings.getInt("AntivirusOaDefaultAction", 2);
                        LogApiThreat logEntry = new LogApiThreat();
                        logEntry.iObjectType = LogApiThreat.OBJECT_TYPE_INFECTED_FILE;
                        logEntry.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
                        // The path is read into the entry once, so the delete or quarantine call
                        // acts on the same path that gets logged.
                        logEntry.strPathFileName = Native.OaScanGetActualScanningPathFile();
                        logEntry.strVirusName = Native.OaScanGetActualThreat();

                        switch (defAction) {
                            case 1: {
                                logEntry.iAction = LogApiThreat.ACTION_ERASED;
                                if (Native.ScanDeleteFile(logEntry.strPathFileName) != 0) {
                                    Native.LogThreatAdd(logEntry);
                                }
                                break;
                            }
                            case 2: {
                                logEntry.iAction = LogApiThreat.ACTION_QUARANTINED;
                                if (Native.ScanQuarantineInsert(logEntry.strPathFileName, 1) != 0) {
                                    Native.LogThreatAdd(logEntry);
                                }
                                break;
                            }
                            default: {
                                logEntry.iAction = LogApiThreat.ACTION_IGNORED;
                                Native.LogThreatAdd(logEntry);
                                break;
                            }
                        }
                    }
                }
                // There are 200 ms between polls. For example, ret 1 continues and ret 0 ends the
                // loop; a cleared flag also ends it after the current round.
                Thread.sleep(200);
            } while (ret > 0 && ScanOnAccess.bSdCardThreadRunning);
        } catch (Exception e) {
            // the thread just ends; state is reset below
        } finally {
            // Runs on every exit, including an exception, so the flag is reset for the next start.
            ScanOnAccess.bSdCardThreadRunning = false;
            Tools.showSecurityStatus((EmsApplication) this.scanOnAccess.myContext
                    .getApplicationContext());
        }
    }
}
