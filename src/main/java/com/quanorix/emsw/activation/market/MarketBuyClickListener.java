/*
 * Handles a tap on the buy button. Without billing support it shows the activity's mDialog, and
 * without a network it shows a failure dialog. Otherwise it disables the button and requests the
 * new one-year license item from the billing service.
 */
package com.quanorix.emsw.activation.market;

import android.util.Log;
import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Tools;

class MarketBuyClickListener implements  View.OnClickListener {
    final MarketBuyActivity activity;

    MarketBuyClickListener(MarketBuyActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity onCreate onClick");

        if (!activity.mBillingService.checkBillingSupported()) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity onCreate onClick checkBillingSupported");
            activity.mDialog.show();
        }
        else {
            if ( Tools.isNetworkAvailable(activity.mContext) ) {
                if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity onCreate onClick isNetworkAvailable BUY");

                // Disabled before the request so repeated taps can't start a second purchase; the
                // purchase observer enables it again when the request is answered with any code
                // other than RESULT_OK.
                activity.myActivateButton.setEnabled(false);
                activity.mBillingService.requestPurchase("1_year_license_new");
            }
            else {
                if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity onCreate onClick showErrorDialog");
                // The dialog title is the failure title with " 500" appended.
                String sTitle = activity.mContext.getResources().getString(R.string.Activation_FailedDialog_Title) + " 500";
                Tools.showCustomDialog(activity, sTitle, activity.mContext.getResources().getString(R.string.ActivationErrorOther_00));
            }
        }
        
        if (activity.bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity onCreate onClick");
    }
}
