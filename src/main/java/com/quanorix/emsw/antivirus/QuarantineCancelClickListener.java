/*
 * Closes the quarantine dialog it was built with, leaving the quarantined file and the list
 * unchanged.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

class QuarantineCancelClickListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final AlertDialog dialog;

    QuarantineCancelClickListener(QuarantineActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
