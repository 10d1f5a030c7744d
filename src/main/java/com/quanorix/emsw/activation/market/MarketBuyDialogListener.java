/*
 * Dialog button handler that opens the store app's asset browser (package com.android.vending) in
 * a new task.
 */
package com.quanorix.emsw.activation.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class MarketBuyDialogListener implements DialogInterface.OnClickListener {

    final MarketBuyActivity activity;

    MarketBuyDialogListener(MarketBuyActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starting from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK. Any exception, such as the store app not being installed, is
        // swallowed and only logged when bLocDbgMsg is set.
        try {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity createDialog onClick");

            Intent marketIntent = new Intent();
            marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(marketIntent);

        } catch (Exception e) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity createDialog onClick catch");
        }
    }
}
