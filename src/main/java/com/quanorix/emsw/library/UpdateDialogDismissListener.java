package com.quanorix.emsw.library;

import android.app.AlertDialog;
import android.view.View;

class UpdateDialogDismissListener implements View.OnClickListener {
    final AlertDialog dialog;
    final VersionChecker owner;

    UpdateDialogDismissListener(VersionChecker owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
