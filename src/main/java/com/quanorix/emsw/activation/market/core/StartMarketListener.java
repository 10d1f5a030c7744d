package com.quanorix.emsw.activation.market.core;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button handler that opens the store app from a failed purchase request.
 */
class StartMarketListener implements DialogInterface.OnClickListener {

    final RequestPurchase request;

    StartMarketListener(RequestPurchase request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent marketIntent = new Intent();
            marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            request.billingService.getApplicationContext().startActivity(marketIntent);
        } catch (Exception e) {
            if (request.billingService.bLocDbgMsg)
                android.util.Log.i("Ems", " StartMarketListener onClick catch");
        }
    }
}
