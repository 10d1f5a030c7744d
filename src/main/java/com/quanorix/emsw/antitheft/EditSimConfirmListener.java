/*
 * Confirm handler for editing a SIM entry: it builds a new identity from the dialog's alias and
 * IMSI and swaps it in for the original entry.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimTools;

class EditSimConfirmListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AddSimDialog dialog;
    final DeviceIdentity original;

    EditSimConfirmListener(TrustedSimActivity activity, AddSimDialog dialog, DeviceIdentity oldsim) {
        this.activity = activity;
        this.dialog = dialog;
        original = oldsim;
    }

    @Override
    public void onClick(View v) {
        DeviceIdentity recipient = SimTools.createIdentityFor(dialog.getAlias(), dialog.getIMSI());
        // The selected position is read before the original is removed. For example, with the
        // original at position 2, the new entry goes back at 2, keeping the order. With no
        // selection (-1), the new entry is appended at the end instead.
        int idx = activity.myListViewItemAdapter.getSelectedPosition();
        activity.myListViewItemAdapter.remove(original);
        if (idx != -1) {
            activity.myListViewItemAdapter.insert(recipient, idx);
        } else {
            activity.myListViewItemAdapter.add(recipient);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
