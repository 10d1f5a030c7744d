package com.quanorix.emsw.activation.market.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

/**
 * Receives the billing callbacks for one screen. Purchase state changes arrive on a worker thread
 * and are handed to the screen's handler.
 */
public abstract class PurchaseObserver {

    private final Activity activity;
    private final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, long purchaseTime,
            String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    /**
     * Opens the store's buy page from the screen.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
                    "PurchaseObserver.startBuyPageActivity() == buy page could not be started");
        }
    }

    void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final long purchaseTime,
            final String developerPayload) {
        handler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
            }
        });
    }
}
