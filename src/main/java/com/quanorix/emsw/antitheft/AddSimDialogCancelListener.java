/*
 * Cancel button handler that always dismisses the add-SIM dialog and leaves the SIM list
 * unchanged.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

class AddSimDialogCancelListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AddSimDialog dialog;

    AddSimDialogCancelListener(TrustedSimActivity activity, AddSimDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
