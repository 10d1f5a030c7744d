/*
 * Save handler for the SIM editor: it disables the positive button, so the button cannot be
 * clicked again during the save, then calls saveResults on the activity.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

class SimEditorSaveListener implements View.OnClickListener {

    final SIMEditorBaseActivity activity;

    SimEditorSaveListener(SIMEditorBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.disablePositiveButton();
        activity.saveResults(activity);
    }
}
