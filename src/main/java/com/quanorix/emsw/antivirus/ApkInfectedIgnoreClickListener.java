/*
 * Handles the Ignore button of the infected-package dialog: it logs the threat as ignored, marks
 * the result as not deleted and dismisses the dialog.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;

import com.quanorix.emsw.library.LogApiThreat;

class ApkInfectedIgnoreClickListener implements View.OnClickListener {
    final DlgApkInfected dialog;

    ApkInfectedIgnoreClickListener(DlgApkInfected dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The first argument is 0 when bScanOdType is set and 1 otherwise, which is the case for
        // install scans from InstallThread.
        this.dialog.AddToLogs(
                (this.dialog.bScanOdType ? 0 : 1),
                LogApiThreat.ACTION_IGNORED, this.dialog.myApkName, this.dialog.myViriName);
        this.dialog.bResultDeleted = false;
        this.dialog.mySelf.dismiss();
    }
}
