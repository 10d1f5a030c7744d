/*
 * Click handler that closes the add-SIM dialog, calling dismiss only while it is showing, so a
 * click after closing does nothing.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

class AddSimDialogDismissListener implements View.OnClickListener {
    final TrustedSimActivity activity;
    final AddSimDialog dialog;

    AddSimDialogDismissListener(TrustedSimActivity activity, AddSimDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
