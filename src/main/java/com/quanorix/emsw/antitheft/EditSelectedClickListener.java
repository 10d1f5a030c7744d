/*
 * Trusted-SIM click handler that closes the given alert dialog if it is showing, then calls
 * showEditSelectedDialog on the activity.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class EditSelectedClickListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AlertDialog dialog;

    EditSelectedClickListener(TrustedSimActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        activity.showEditSelectedDialog();
    }
}
