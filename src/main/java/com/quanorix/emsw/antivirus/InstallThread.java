/*
 * Scans a newly installed package away from the main thread. The caller sets the context and
 * intent, then starts the thread. run looks up the package's APK path, runs the native scan on it
 * and, when a threat is found, shows the infected-package dialog and logs an event. The thread
 * shares the package manager cached on ScanOnAccess and refreshes the security status whether the
 * scan succeeds or fails.
 */
package com.quanorix.emsw.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.Tools;

public class InstallThread extends Thread {
    Context context = null;
    Intent intent = null;
    Looper looper = null;
    final ScanOnAccess scanOnAccess;

    public InstallThread(final ScanOnAccess scanOnAccess) {
        this.scanOnAccess = scanOnAccess;
    }

    /**
     * Must be called before start, since run dereferences both values without checks.
     */
    public void setContextAndIntent(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Gives this thread a message queue, which the Dialog created below requires for its
        // Handler; Looper.loop at the end keeps that queue running.
        Looper.prepare();
        this.looper = Looper.myLooper();
        try {
            // The package manager is fetched once and cached on ScanOnAccess for later runs.
            if (this.scanOnAccess.myPackageManager == null) {
                this.scanOnAccess.myPackageManager = this.context.getPackageManager();
            }

            // The scheme-specific part of the data URI is taken as the package name, both for the
            // lookup and for the dialog.
            Uri data = intent.getData();
            if (data != null) {
                PackageInfo packageInfo = this.scanOnAccess.myPackageManager.getPackageInfo(data
                        .getEncodedSchemeSpecificPart(), PackageManager.GET_META_DATA);

                // Scan mode 0 is used here, while OnAccessFileObserver passes 1.
                String _viriName = Native.OaScanFile(packageInfo.applicationInfo.sourceDir, 0);

                // A null or empty result means no threat was found.
                if (_viriName != null && !"".equals(_viriName)) {
                    final DlgApkInfected dlgInfected = new DlgApkInfected(this.context, _viriName,
                            data.getEncodedSchemeSpecificPart(), data);
                    // With false set, the Ignore button logs with 1 as its first argument.
                    dlgInfected.bScanOdType = false;
                    dlgInfected.show();
                    LogHelper.getInstance().logEvent(
                            8,
                            LogConstants.categoryGeneral,
                            LogConstants.flagSecurity,
                            "PhoneLocker.run()._viriName+=" + _viriName);
                }
            }
        } catch (Exception e) {
            // Any failure, such as getPackageInfo throwing for an unknown package, is logged
            // twice: first the message, then the formatted stack trace.
            LogHelper.getInstance().logEvent(
                    1,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagAntivirus,
                    "ScanOnAccess.InstallThread.run().catch+=" + e.getMessage());
            LogHelper.getInstance()
                    .logEvent(
                            1,
                            LogConstants.levelErrorFlag,
                            LogConstants.flagAntivirus,
                            "ScanOnAccess.InstallThread.run().printStackTrace+="
                                    + LogHelper.FormatStackTrace(e.getStackTrace()));
            Log.i("Ems", " InstallThread catch");
        } finally {
            // Runs on success and on failure, so the status is refreshed either way.
            Tools.showSecurityStatus((EmsApplication) this.scanOnAccess.myContext
                    .getApplicationContext());
        }
        // Blocks here servicing this thread's queue, so the thread stays alive after the scan is
        // done.
        Looper.loop();
    }
}
