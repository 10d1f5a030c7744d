/*
 * Runs on the thread that created it and finishes the buy screen's startup when
 * MarketBuyHideThread posts message 10. It ends the initializing phase and, if a billing service
 * exists, marks the purchase database initialized and rechecks billing support. It also shows the
 * in-progress dialog when a purchase is still pending.
 */
package com.quanorix.emsw.activation.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.market.core.ResponseHandler;

class MarketBuyHandler extends Handler {
    final MarketBuyActivity activity;

    MarketBuyHandler(MarketBuyActivity activityRef) {
        super();
        activity = activityRef;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity handleMessage msg.what=" + msg.what);

        if (10 == msg.what) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity handleMessage MSG_ACTIVITY_HANDLER_WAIT_FINISHED");

            // Cleared first because onBillingSupported keeps the buy button disabled while
            // bInitializing is true.
            activity.bInitializing = false;

            if ( activity.mBillingService != null ) {
                ResponseHandler.setDbInitialized(activity.mContext);
                activity.mBillingService.checkBillingSupported();

                activity.hideProgressDialog();
                if (ResponseHandler.checkIfPurchaseInProgress())
                    activity.showProgressDialog(R.string.Activation_Activate_InProgress);
            }
        }
        if (activity.bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity handleMessage msg.what=" + msg.what);
    }
}
