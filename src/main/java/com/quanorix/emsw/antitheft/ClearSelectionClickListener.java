/*
 * Removes the currently selected SIM from the list and then closes the action dialog if it is
 * still showing.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AlertDialog dialog;

    ClearSelectionClickListener(TrustedSimActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // If the selected entry is the one AddSimConfirmListener stored as the device's own SIM,
        // its added flag is cleared. The comparison runs before the removal, while the selection
        // still points at that entry.
        if (activity.mySimInDeviceIndex == activity.myListViewItemAdapter.getSelectedPosition()) {
            activity.mySimInDeviceAdded = false;
        }

        activity.myListViewItemAdapter.removeSelectedItem();

        if (dialog.isShowing())

        {
            dialog.dismiss();
        }
    }
}
