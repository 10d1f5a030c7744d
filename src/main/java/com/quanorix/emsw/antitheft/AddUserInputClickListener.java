/*
 * Click handler that closes the given alert dialog if it is showing, then calls
 * showDialogAddUserInput on the trusted-SIM activity.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class AddUserInputClickListener implements View.OnClickListener {
    final TrustedSimActivity activity;
    final AlertDialog dialog;

    AddUserInputClickListener(TrustedSimActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        activity.showDialogAddUserInput();
    }
}
