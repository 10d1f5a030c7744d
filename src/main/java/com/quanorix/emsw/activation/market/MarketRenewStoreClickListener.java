/*
 * Dialog button handler for the renew screen that opens the store app's asset browser (package
 * com.android.vending) as a new task.
 */
package com.quanorix.emsw.activation.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.LogFile;

class MarketRenewStoreClickListener implements DialogInterface.OnClickListener {
    final MarketRenewActivity activity;

    MarketRenewStoreClickListener(MarketRenewActivity activityRef) {
        activity = activityRef;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The new-task flag is needed because the start goes through the application context.
        // Failures such as a missing store app are swallowed and logged only when
        // LogFile.debugLogging is on.
        try {
            Intent marketIntent = new Intent();
            marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(marketIntent);

        } catch (Exception e) {
            if (LogFile.debugLogging)
                Log.i("Ems", "Problem with starting android market application");

        }
    }
}
