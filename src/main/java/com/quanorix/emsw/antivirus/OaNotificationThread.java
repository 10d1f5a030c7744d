/*
 * Background loop that shows the download-scanning notification while on-access scans keep
 * arriving and restores the security status after about two seconds of quiet. It works with
 * OnAccessFileObserver.startNotificationThread only through two static ScanOnAccess fields: the
 * counter iNotifThreadWait and the flag bOaNotificationThreadRunning.
 */
package com.quanorix.emsw.antivirus;

import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.StatusScope;
import com.quanorix.emsw.library.Tools;

public class OaNotificationThread extends Thread {
    final OnAccessFileObserver observer;

    public OaNotificationThread(final OnAccessFileObserver odSdCardFileObserver) {
        this.observer = odSdCardFileObserver;
    }

    @Override
    public void run() {
        try {
            do {
                try {
                    // Polls every 100 ms until a scan sets the counter.
                    do {
                        Thread.sleep(100);
                    } while (ScanOnAccess.iNotifThreadWait == 0);

                    OngoingNotification.getInstance().setState(this.observer.application,
                            NotificationState.ScanningDownload);

                    // Counts down by one every 100 ms. With the 20 set by startNotificationThread,
                    // that is about 2 s, and each new scan resets the counter to 20, which extends
                    // the wait.
                    do {
                        Thread.sleep(100);
                        ScanOnAccess.iNotifThreadWait--;
                    } while (ScanOnAccess.iNotifThreadWait > 0);

                    if (LogFile.debugLogging) {
                        Log.d("EmsNoti", "DownloadDirOnAccess -run:showAllOk ");
                    }

                    Tools.showSecurityStatus((EmsApplication) this.observer.application
                            .getApplicationContext());
                } catch (Exception e) {
                    Log.i("Ems", " OaNotificationThread catch");
                    // Any exception, such as an interrupt during sleep, ends the thread; the
                    // finally block still clears the flag and reverts the notification.
                    return;
                }
            } while (ScanOnAccess.bOaNotificationThreadRunning);
        } finally {
            // Clearing the flag lets the next startNotificationThread call start a fresh thread.
            ScanOnAccess.bOaNotificationThreadRunning = false;
            OngoingNotification.getInstance().revertNotification(this.observer.application,
                    StatusScope.Global);
        }
    }
}
