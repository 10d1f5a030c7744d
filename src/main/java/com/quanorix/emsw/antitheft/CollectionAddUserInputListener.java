/*
 * Click handler for the SIM collection screen that closes the given alert dialog if it is still
 * showing, then calls showDialogAddUserInput on the collection activity.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class CollectionAddUserInputListener implements View.OnClickListener {

    final SIMCardCollectionActivity activity;
    final AlertDialog dialog;

    CollectionAddUserInputListener(SIMCardCollectionActivity activity, AlertDialog dialog) {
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
