/*
 * Confirms deletion of the quarantined file at a fixed list position, using the native delete call
 * on its real path.
 */
package com.quanorix.emsw.antivirus;

import android.app.AlertDialog;
import android.view.View;

import com.quanorix.emsw.library.Native;

class QuarantineDeleteClickListener implements View.OnClickListener {
    final QuarantineActivity activity;
    final int position;
    final AlertDialog dialog;

    QuarantineDeleteClickListener(QuarantineActivity activity, int position, AlertDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int ret;
        ret = Native.ScanDeleteFile(((Native.QData) activity.myLogItemAdapter
                .getItem(this.position)).strRealPathFileName);
        // Only a return of exactly 1 removes the row and refreshes the list; any other result
        // leaves the row, and the dialog is dismissed in both cases.
        if (ret == 1) {
            activity.myLogItemAdapter.remove(activity.myLogItemAdapter.getItem(this.position));
            activity.myLogItemAdapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
