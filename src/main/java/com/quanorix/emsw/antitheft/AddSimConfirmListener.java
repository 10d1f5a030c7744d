/*
 * Click handler that turns the typed alias into an identity paired with the device id of the
 * activity's current SIM. It appends that identity to the list adapter and records its position.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimTools;

class AddSimConfirmListener implements View.OnClickListener {
    final TrustedSimActivity activity;
    final EditText text;
    final Dialog dialog;


    AddSimConfirmListener(TrustedSimActivity activity, EditText text, Dialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // With no current SIM the click does nothing and the dialog stays open.
        if (activity.mySimInDevice != null) {
            DeviceIdentity sim = SimTools.createIdentityFor(text.getText().toString(), activity.mySimInDevice.getDeviceId());
            activity.myListViewItemAdapter.add(sim);
            // ClearSelectionClickListener compares this stored index with the selection to clear
            // the added flag when this entry is deleted.
            activity.mySimInDeviceIndex = activity.myListViewItemAdapter.getPosition(sim);
            activity.mySimInDeviceAdded = true;
            dialog.dismiss();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
