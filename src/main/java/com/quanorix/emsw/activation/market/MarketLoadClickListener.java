/*
 * Handles the activate button on the load screen. When checkDataMail passes, it shows the
 * in-progress dialog, builds a LicenseRequest from DeviceInfo, disables the button and starts
 * activation with that request. Otherwise it shows the missing-data error dialog with the e-mail
 * error text.
 */
package com.quanorix.emsw.activation.market;

import android.util.Log;
import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;

class MarketLoadClickListener implements View.OnClickListener {
    final MarketLoadActivity activity;

    MarketLoadClickListener(MarketLoadActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v) {

        if (activity.checkDataMail()) {

            if (activity.bLocDbgMsg) Log.i("Ems", " MarketLoadActivity onStart onClick checkDataMail");

            activity.showProgressDialog(R.string.Activation_Activate_InProgress);
            LicenseRequest request = DeviceInfo.buildRequest(activity);
            // Disabled before activation starts so further taps can't start another run while one
            // is pending.
            activity.myActivateButton.setEnabled(false);
            activity.myActivator.startActivation(5, request);
            
        }
        else {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketLoadActivity onStart onClick else checkDataMail");

            activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,R.string.FeedBack_Email_Error);
        }
        
    }
}
