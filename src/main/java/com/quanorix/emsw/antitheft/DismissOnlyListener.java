/*
 * Click handler that only closes the given alert dialog when it is showing; unlike its siblings,
 * it opens no follow-up dialog.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DismissOnlyListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AlertDialog dialog;

    DismissOnlyListener(TrustedSimActivity activity, AlertDialog dialog) {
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
