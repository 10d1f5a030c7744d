/*
 * Runs on the thread that created it and handles only message 10, posted by MarketRenewHideThread
 * after its delay. It ends the renew screen's initializing phase and, when a billing service
 * exists, marks the purchase database initialized and rechecks billing support. It also restores
 * the in-progress dialog if a purchase is still pending.
 */
package com.quanorix.emsw.activation.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.market.core.ResponseHandler;

class MarketRenewHandler extends Handler {
    final MarketRenewActivity activity;

    MarketRenewHandler(MarketRenewActivity activityRef) {
        super();
        activity = activityRef;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity handleMessage msg.what=" + msg.what);

        if ( 10 == msg.what) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity handleMessage MSG_ACTIVITY_HANDLER_WAIT_FINISHED");

            // Cleared before the billing check because onBillingSupported keeps the button
            // disabled while bInitializing is true.
            activity.bInitializing = false;

            if ( activity.mBillingService != null ) {
                ResponseHandler.setDbInitialized(activity.mContext);
                activity.mBillingService.checkBillingSupported();

                activity.hideProgressDialog();
                if ( ResponseHandler.checkIfPurchaseInProgress() )
                    activity.showProgressDialog(R.string.Activation_Activate_InProgress);
            }
        }
        if (activity.bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity handleMessage msg.what=" + msg.what);
    }
}
