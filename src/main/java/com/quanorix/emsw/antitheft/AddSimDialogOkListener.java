/*
 * OK handler for the add-SIM dialog: it builds an identity from the alias and IMSI entered, adds
 * it to the activity's list only if it is absent, then closes the dialog.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimTools;

class AddSimDialogOkListener implements View.OnClickListener {

    final TrustedSimActivity activity;
    final AddSimDialog dialog;

    AddSimDialogOkListener(TrustedSimActivity activity, AddSimDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DeviceIdentity recipient = SimTools.createIdentityFor(dialog.getAlias(), dialog.getIMSI());

        // A duplicate is refused by the adapter and reported in an error dialog, and the add
        // dialog is still closed afterwards.
        if (!activity.myListViewItemAdapter.addIfAbsent(recipient)) {
            activity.showErrorDialog(R.string.Antitheft_AddRecipientDialogError_Title, R.string.MultipleItemDialog_Msg);
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
