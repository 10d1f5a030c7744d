/*
 * Receives billing callbacks for the buy screen and reflects them in its UI. A PURCHASED state
 * shows a success toast, refreshes the main activity, reruns application init and closes the
 * screen; CANCELED swaps the progress dialog for an error dialog. A RESULT_OK purchase response
 * shows the in-progress dialog, and any other code re-enables the buy button. Billing-support
 * reports set that button from stored purchase state and the initializing flag.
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

class MarketBuyPurchaseObserver extends PurchaseObserver {

    final MarketBuyActivity activity;

    /**
     * Keeps the activity so every callback can reach its dialogs, button, context and debug flag;
     * the handler goes to PurchaseObserver.
     */
    public MarketBuyPurchaseObserver(MarketBuyActivity activityRef, Handler handler) {
        super(activityRef, handler);
        activity = activityRef;
        if (activity.bLocDbgMsg) Log.i("Ems", "+-MarketBuyActivity MyPurchaseObserver BuyMarketPurchase handler=" + handler);
    }

    /**
     * Gets called when a purchase state changes.
     */
    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                                      long purchaseTime, String developerPayload) {
        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketBuyActivity MyPurchaseObserver onPurchaseStateChange" +
                    " purchaseState=" + purchaseState + " itemId=" + itemId + " purchaseTime=" + purchaseTime +
                    " developerPayload=" + developerPayload );

        // Any state other than PURCHASED or CANCELED only reaches the debug log.
        if (PurchaseState.PURCHASED == purchaseState) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity MyPurchaseObserver onPurchaseStateChange PURCHASED & Activated");

            activity.hideProgressDialog();
            Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
            // Refreshes the main activity and reruns application init while this activity is still
            // alive, then finish() closes it.
            activity.refreshMainActivity();
            ((EmsApplication) activity.getApplication()).performInit();
            activity.finish();
        }
        else if (PurchaseState.CANCELED == purchaseState) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity MyPurchaseObserver onPurchaseStateChange CANCELED");

            // Removes the in-progress dialog shown after RESULT_OK before the error dialog
            // appears.
            activity.hideProgressDialog();
            activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title),activity.getResources().getString(R.string.ActivationErrorMarket_01));
        }

        if ( activity.bLocDbgMsg )
            Log.i("Ems", "-MarketBuyActivity MyPurchaseObserver onPurchaseStateChange");
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
        if (activity.bLocDbgMsg) {
            Log.i("Ems", "+MarketBuyActivity MyPurchaseObserver onRequestPurchaseResponse" +
                " request=" + request + " responseCode=" + responseCode);
        }
        
        // RESULT_OK leaves the purchase pending; the screen then waits for onPurchaseStateChange
        // to report PURCHASED or CANCELED.
        if (ResponseCode.RESULT_OK == responseCode) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity MyPurchaseObserver onRequestPurchaseResponse RESULT_OK");
            // Hiding first replaces any open progress dialog rather than layering the in-progress
            // one on top.
            activity.hideProgressDialog();
            activity.showProgressDialog(R.string.Activation_Activate_InProgress);
        } 
        else {
            // enable button
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity MyPurchaseObserver onRequestPurchaseResponse else");
            // Any other code ends this attempt, so the button that MarketBuyClickListener disabled
            // is enabled again for another try.
            activity.myActivateButton.setEnabled(true);
        }
        
        if (activity.bLocDbgMsg)
            Log.i("Ems", "-MarketBuyActivity MyPurchaseObserver onRequestPurchaseResponse");
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketBuyActivity MyPurchaseObserver onRestoreTransactionsResponse");
        
        // Restore responses change nothing in the UI; even RESULT_OK is only logged.
        if (ResponseCode.RESULT_OK == responseCode) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity MyPurchaseObserver onRestoreTransactionsResponse RESULT_OK");
        }
        
        if (activity.bLocDbgMsg)
            Log.i("Ems", "-MarketBuyActivity MyPurchaseObserver onRestoreTransactionsResponse");
    }

    @Override
    public void onBillingSupported(boolean supported) {

        if (activity.bLocDbgMsg)
            Log.i("Ems", "+MarketBuyActivity MyPurchaseObserver onBillingSupported supported=" + supported);

        // dokonceny proces v marked/payment platice - button neni enabled
        boolean bEnabled =  ((!ResponseHandler.checkIfExistMarketTicket(activity.mContext)) && (!ResponseHandler.checkIfPurchaseInProgress()) && (activity.bInitializing == false));
        // Enabled only if all three hold: no market ticket stored, no purchase in progress,
        // initialization finished. Example: no ticket, nothing pending and bInitializing false
        // gives true; a stored ticket alone gives false. The supported argument is not consulted.
        activity.myActivateButton.setEnabled(bEnabled);

        if (activity.bLocDbgMsg)
            Log.i("Ems", "-MarketBuyActivity MyPurchaseObserver onBillingSupported myActivateButton bEnabled=" + bEnabled);
    }
}
