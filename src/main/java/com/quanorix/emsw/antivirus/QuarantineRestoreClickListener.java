/*
 * Restores the quarantined file at a fixed list position with the native restore call, passing 0
 * as its second argument.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

import com.quanorix.emsw.library.Native;

class QuarantineRestoreClickListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final int position;
    final AlertDialog dialog;

    QuarantineRestoreClickListener(QuarantineActivity activity, int position, AlertDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int ret;
        ret = Native.ScanQuarantineRestore(
                ((Native.QData) activity.myLogItemAdapter.getItem(this.position)).strRealPathFileName,
                0);

        // A return of 1 removes the restored entry from the list and refreshes it; other results
        // leave the list unchanged, and the dialog closes either way.
        if (ret == 1) // odstranene
        {
            activity.myLogItemAdapter.remove(activity.myLogItemAdapter.getItem(this.position));
            activity.myLogItemAdapter.notifyDataSetChanged();
        }

        dialog.dismiss();
    }
}
