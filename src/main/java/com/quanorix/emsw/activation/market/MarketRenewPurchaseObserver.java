/*
 * Carries billing callbacks to the renew screen. PURCHASED hides the progress dialog, shows a
 * success toast, refreshes the main activity, reruns application init and finishes the screen;
 * CANCELED replaces the progress dialog with an error dialog. A purchase response of RESULT_OK
 * shows the in-progress dialog, while any other code re-enables the renew button. Each
 * billing-support report recomputes whether that button may be enabled from stored purchase state
 * and the initializing flag.
 */
package com.quanorix.emsw.activation.market;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.market.core.PurchaseObserver;
import com.quanorix.emsw.activation.market.core.PurchaseState;
import com.quanorix.emsw.activation.market.core.RequestPurchase;
import com.quanorix.emsw.activation.market.core.ResponseCode;
import com.quanorix.emsw.activation.market.core.ResponseHandler;
import com.quanorix.emsw.activation.market.core.RestoreTransactions;

class MarketRenewPurchaseObserver extends PurchaseObserver {

    final MarketRenewActivity activity;

    /**
     * The handler is handed to PurchaseObserver; the activity is stored so the callbacks can reach
     * its dialogs, button, context and bLocDbgMsg.
     */
    public MarketRenewPurchaseObserver(MarketRenewActivity activityRef, Handler handler) {
        super(activityRef, handler);
        activity = activityRef;
        if (activity.bLocDbgMsg) Log.i("Ems", "+-MarketRenewActivity MyPurchaseObserver BuyMarketPurchase handler=" + handler);
    }

    /**
     * Gets called when a purchase state changes.
     */
    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                                      long purchaseTime, String developerPayload) {
        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketRenewActivity MyPurchaseObserver onPurchaseStateChange" +
                    " purchaseState=" + purchaseState + " itemId=" + itemId + " purchaseTime=" + purchaseTime +
                    " developerPayload=" + developerPayload);

        // Only PURCHASED and CANCELED act; other states just log.
        if (PurchaseState.PURCHASED == purchaseState) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity MyPurchaseObserver onPurchaseStateChange PURCHASED & Activated");

            activity.hideProgressDialog();
            Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
            // The main-activity refresh and application init happen before finish(), while this
            // activity is still live.
            activity.refreshMainActivity();
            ((EmsApplication) activity.getApplication()).performInit();
            activity.finish();
        }
        else if (PurchaseState.CANCELED == purchaseState) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity MyPurchaseObserver onPurchaseStateChange CANCELED");

            // Drops the in-progress dialog from the RESULT_OK response so the cancel error is
            // shown on its own.
            activity.hideProgressDialog();
            activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title),activity.getResources().getString(R.string.ActivationErrorMarket_01));
        }

        if ( activity.bLocDbgMsg )
            Log.i("Ems", "-MarketRenewActivity MyPurchaseObserver onPurchaseStateChange");
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketRenewActivity MyPurchaseObserver onRequestPurchaseResponse" +
                " request=" + request + " responseCode=" + responseCode);
        
        // An OK here means the request was accepted, not completed; the outcome comes later
        // through onPurchaseStateChange.
        if (ResponseCode.RESULT_OK == responseCode) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity MyPurchaseObserver onRequestPurchaseResponse RESULT_OK");
            // Hide-then-show swaps whatever progress dialog is open for the in-progress one.
            activity.hideProgressDialog();
            activity.showProgressDialog(R.string.Activation_Activate_InProgress);
        } 
        else {
            // enable button
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity MyPurchaseObserver onRequestPurchaseResponse else");
            // Undoes the disable done in MarketRenewClickListener so the user can try again after
            // a non-OK response.
            activity.myActivateButton.setEnabled(true);
        }
        
        if (activity.bLocDbgMsg)
            Log.i("Ems", "-MarketRenewActivity MyPurchaseObserver onRequestPurchaseResponse");
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketRenewActivity MyPurchaseObserver onRestoreTransactionsResponse");
        
        // Nothing in the UI depends on restore results; the OK branch only logs.
        if (ResponseCode.RESULT_OK == responseCode) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity MyPurchaseObserver onRestoreTransactionsResponse RESULT_OK");
        }
        
        if (activity.bLocDbgMsg)
            Log.i("Ems", "-MarketRenewActivity MyPurchaseObserver onRestoreTransactionsResponse");
    }

    @Override
    public void onBillingSupported(boolean supported) {
        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketRenewActivity MyPurchaseObserver onBillingSupported supported=" + supported);
        // dokonceny proces v marked/payment platice - button neni enabled
        boolean bEnabled =  ((!ResponseHandler.checkIfExistMarketTicket(activity.mContext)) && (!ResponseHandler.checkIfPurchaseInProgress()) && (activity.bInitializing == false));
        // True only when no market ticket exists, no purchase is pending and bInitializing is
        // false. Example: no ticket, nothing pending and startup done gives true; a pending
        // purchase alone gives false. The supported flag is ignored.
        activity.myActivateButton.setEnabled(bEnabled);

        if (activity.bLocDbgMsg)
            Log.i("Ems", "-MarketRenewActivity MyPurchaseObserver onBillingSupported myActivateButton bEnabled=" + bEnabled);
    }
}
