/*
 * Dialog button handler that first unbinds the trusted-SIM activity from its service, then
 * finishes the activity.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class UnbindAndFinishListener implements DialogInterface.OnClickListener {

    final TrustedSimActivity activity;

    UnbindAndFinishListener(TrustedSimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.doUnbindService();
        activity.finish();
    }
}
