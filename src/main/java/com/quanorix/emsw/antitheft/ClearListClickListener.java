/*
 * Empties the trusted SIM list and clears the activity's flag that the device's own SIM was added,
 * so that flag stays consistent with an empty list.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class ClearListClickListener implements DialogInterface.OnClickListener {

    final TrustedSimActivity activity;

    ClearListClickListener(TrustedSimActivity activity) {
        this.activity = activity;
    }

    /**
     * Listener pri potvrdeni mazania celeho zoznamu SIM kariet
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mySimInDeviceAdded = false;
        activity.myListViewItemAdapter.clear();
    }
}
