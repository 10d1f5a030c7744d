/*
 * General click handler that closes the Dialog it was built with, skipping the call when that
 * dialog is already hidden.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final Dialog dialog;

    DismissDialogListener(TrustedSimActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
