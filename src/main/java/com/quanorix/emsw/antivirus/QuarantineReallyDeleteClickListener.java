/*
 * First step of deletion: it dismisses the current dialog before asking again through
 * showReallyDelete, so only the second dialog is open.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

class QuarantineReallyDeleteClickListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final AlertDialog dialog;
    final int position;

    QuarantineReallyDeleteClickListener(QuarantineActivity activity, AlertDialog dialog,
            int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        activity.showReallyDelete(this.position);
    }
}
