/*
 * Closes the given dialog when a view is clicked. It then asks the rules list activity to show its
 * edit-selected dialog, so only one dialog is up at a time.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class EditDialogClickListener implements View.OnClickListener {
    final AntispamRulesListActivity activity;
    final AlertDialog dialog;

    EditDialogClickListener(AntispamRulesListActivity activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
            dialog.dismiss();
            activity.showEditSelectedDialog();
    }
}
