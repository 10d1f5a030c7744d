/*
 * Follows the same flow as the buy button but for renewal. Without billing support it shows
 * mDialog, and without a network a failure dialog. Otherwise it disables the button and requests
 * the one-year renewal item.
 */
package com.quanorix.emsw.activation.market;

import android.util.Log;
import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Tools;

class MarketRenewClickListener implements  View.OnClickListener {
    final MarketRenewActivity activity;

    MarketRenewClickListener(MarketRenewActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity onCreate onClick");

        // checkBillingSupported is called here for its boolean result, so a false answer stops the
        // purchase before any network check.
        if (!activity.mBillingService.checkBillingSupported()) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity onCreate onClick checkBillingSupported");
            activity.mDialog.show();
        }
        else {
            if ( Tools.isNetworkAvailable(activity.mContext) ) {
                if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity onCreate onClick isNetworkAvailable BUY");

                // Disabled before the request; MarketRenewPurchaseObserver enables it again when
                // the request response is anything but RESULT_OK.
                activity.myActivateButton.setEnabled(false);
                activity.mBillingService.requestPurchase("1_year_license_renewal");
            }
            else {
                if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity onCreate onClick showErrorDialog");
                // The title is the failure title with " 500" appended.
                String sTitle = activity.mContext.getResources().getString(R.string.Activation_FailedDialog_Title) + " 500";
                Tools.showCustomDialog(activity, sTitle, activity.mContext.getResources().getString(R.string.ActivationErrorOther_00));
            }
        }
        
        if (activity.bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity onCreate onClick");
    }
}
