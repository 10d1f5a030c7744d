/*
 * Positive-button handler for a dialog raised by the SIM editor: it re-enables the editor's
 * positive button, then dismisses the dialog.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class SimEditorPositiveListener implements DialogInterface.OnClickListener {

    final SIMEditorBaseActivity activity;

    SimEditorPositiveListener(SIMEditorBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.enablePositiveButton();
        dialog.dismiss();
    }
}
