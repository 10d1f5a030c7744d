/*
 * Trusted-SIM counterpart of the collection delete handler: it closes the given alert dialog if it
 * is showing, then calls showDeleteSelectedDialog on the activity.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DeleteSelectedClickListener2 implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AlertDialog dialog;

    DeleteSelectedClickListener2(TrustedSimActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        activity.showDeleteSelectedDialog();
    }
}
