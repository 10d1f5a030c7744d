/*
 * Watches one directory for files that finish being written or are moved in. Each such file is
 * scanned with the native on-access scanner when the setting is on and the licence is in an active
 * state. A found threat either opens OnAccessDlgActivity or gets the configured default action
 * (erase, quarantine or ignore) with a threat log entry. Each scan also calls
 * startNotificationThread, which keeps OaNotificationThread showing the scanning state.
 */
package com.quanorix.emsw.antivirus;

import android.app.Application;
import android.content.Intent;
import android.os.FileObserver;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.activation.core.ActivationChecker;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;

public class OnAccessFileObserver extends FileObserver {
    final String path;
    final Application application;
    PreferenceStore settings;
    private ActivationChecker activation = null;

    public OnAccessFileObserver(final String path, final Application application) {
        // The mask limits events to close-after-write, moved-in, and the watched path itself being
        // moved.
        super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.MOVE_SELF);
        this.path = path;
        this.application = application;
        this.settings = ((EmsApplication) this.application).getSettings();
    }

    /**
     * The checker is created on first use and reused after that; only Active, WillExpire and
     * TrialWillExpire count as activated.
     */
    private boolean isActivated(final Application application) {
        if (this.activation == null) {
            this.activation = new ActivationChecker((EmsApplication) application);
        }
        LicenseState state = this.activation.getState();
        return state == LicenseState.Active || state == LicenseState.WillExpire
                || state == LicenseState.TrialWillExpire;
    }

    public void startNotificationThread() {
        // Only one notification thread runs at a time: the flag is set before start, so a second
        // call does not start another thread.
        if (!(ScanOnAccess.bOaNotificationThreadRunning)) {
            ScanOnAccess.bOaNotificationThreadRunning = true;
            (new OaNotificationThread(this)).start();
        }
        // Set on every call, even while the thread already runs, so each scan restarts the
        // countdown of 20 steps of 100 ms, about 2 s.
        ScanOnAccess.iNotifThreadWait = 20;
    }

    @Override
    public void onEvent(int event, String file) {
        // The event value must equal one of the three constants exactly to be handled.
        switch (event) {
            case CLOSE_WRITE:
            case MOVED_TO:
            case MOVE_SELF: {
                // Missing settings or a disabled setting (the default is on) skip the scan; the
                // licence check runs last, so it happens only when the setting is on.
                if (this.settings != null && this.settings.getBoolean("AntivirusOaEnable", true)
                        && this.isActivated(this.application)) {
                    // file is relative to the watched path, so the two are joined here.
                    scanFile(this.path + "/" + file);
                }
                break;
            }
        }
    }

    /**
     * Scans one finished file and shows the threat dialog or applies the default action. onEvent
     * calls it only when on-access scanning is on and the licence counts as active.
     */
    void scanFile(final String fullPath) {
        // Started before the scan, so the notification shows while the scan runs.
        this.startNotificationThread();
        // Mode 1 is used here; a null or empty return means the file is clean.
        String viriName = Native.OaScanFile(fullPath, 1);

        if (viriName != null && !"".equals(viriName)) {
            if (this.settings.getBoolean("AntivirusOaShowAlertDialog", true)) {
                Intent i = new Intent(this.application, OnAccessDlgActivity.class);
                // The Application context is not an Activity, so the new-task flag is required to
                // start an activity from it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("FOUND_THREAD_NAME", viriName);
                i.putExtra("FOUND_THREAD_PATH", fullPath);
                this.application.startActivity(i);
            } else {
                // A stored value of 2, also the default, means quarantine; 1 means erase; any
                // other value means ignore.
                int defAction = this.settings.getInt("AntivirusOaDefaultAction", 2);
                LogApiThreat logEntry = new LogApiThreat();
                logEntry.iObjectType = LogApiThreat.OBJECT_TYPE_INFECTED_FILE;
                logEntry.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
                logEntry.strPathFileName = fullPath;
                logEntry.strVirusName = viriName;

                switch (defAction) {
                    case 1: {
                        logEntry.iAction = LogApiThreat.ACTION_ERASED;
                        // For erase and quarantine, the log entry is written only when the native
                        // call returns nonzero; ignore always writes it.
                        if (Native.ScanDeleteFile(fullPath) != 0) {
                            Native.LogThreatAdd(logEntry);
                        }
                        break;
                    }
                    case 2: {
                        logEntry.iAction = LogApiThreat.ACTION_QUARANTINED;
                        if (Native.ScanQuarantineInsert(fullPath, 1) != 0) {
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
    }
}
