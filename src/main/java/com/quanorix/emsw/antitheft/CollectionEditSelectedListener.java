/*
 * Click handler for the SIM collection screen that closes the given alert dialog if it is showing,
 * then calls showEditSelectedDialog on the collection activity.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class CollectionEditSelectedListener implements View.OnClickListener {

    final SIMCardCollectionActivity activity;
    final AlertDialog dialog;

    CollectionEditSelectedListener(SIMCardCollectionActivity activity, AlertDialog dialog) {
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
