/*
 * Dialog button handler that cancels the dialog which delivered the click, which also triggers any
 * cancel listener set on that dialog.
 */
package com.quanorix.emsw.antivirus;

import android.content.DialogInterface;

class FolderCancelClickListener implements DialogInterface.OnClickListener {
    final ScanFolderActivity activity;

    FolderCancelClickListener(ScanFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
