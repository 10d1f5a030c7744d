/*
 * Cancel button handler that finishes the SIM editor activity without calling saveResults.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

class SimEditorCancelListener implements View.OnClickListener {

    final SIMEditorBaseActivity activity;

    SimEditorCancelListener(SIMEditorBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }
}
