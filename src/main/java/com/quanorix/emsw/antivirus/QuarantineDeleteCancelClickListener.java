/*
 * Cancel button of the delete confirmation: it dismisses that dialog only, so the quarantined file
 * stays and the list is not changed.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

class QuarantineDeleteCancelClickListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final AlertDialog dialog;

    QuarantineDeleteCancelClickListener(QuarantineActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
