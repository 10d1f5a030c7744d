/*
 * On click, only sets the dialog's bCanceled flag; it neither dismisses the dialog nor stops any
 * work itself.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;

class CancelButtonClickListener implements View.OnClickListener {
    final ScanDialog dialog;

    CancelButtonClickListener(ScanDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.bCanceled = true;
    }
}
