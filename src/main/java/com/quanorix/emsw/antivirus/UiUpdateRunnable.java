/*
 * Wraps a call to the dialog's updateResultsInUi, so the update runs on whichever thread the
 * Runnable is posted to.
 */
package com.quanorix.emsw.antivirus;

class UiUpdateRunnable implements Runnable {
    final ScanDialog dialog;

    UiUpdateRunnable(ScanDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.updateResultsInUi();
    }
}
