/*
 * Handles the support request button on the locking dialog. It reveals the result text view and
 * tries to send a password request through a FeedbackActivity instance. On success it disables the
 * button, shows a success text and sets the stored SEND_SUPPORT_REQUEST setting to false. On
 * failure it shows an error message followed by the unlock code.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.main.FeedbackActivity;

class SupportRequestClickListener implements View.OnClickListener {

    final LockingDialog dialog;

    SupportRequestClickListener(LockingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        FeedbackActivity feedback = new FeedbackActivity();
        final TextView textViewRequestResult = (TextView) this.dialog.findViewById(R.id.textViewRequestResult);
        // The result view is made visible before sending, so the text for either outcome can be
        // seen.
        textViewRequestResult.setVisibility(View.VISIBLE);
        if (feedback.sendPasswordRequest(this.dialog.myContext)) {
            LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "LockDialog.LockingDialog()+=support was sent successive.");
            // Disabling the button after a successful send keeps this dialog from sending the
            // request again.
            this.dialog.buttonSupportRequest.setEnabled(false);
            textViewRequestResult.setText(dialog.myContext.getResources().getString(R.string.FeedBack_Success));
            this.dialog.mySettings.setBoolean("SEND_SUPPORT_REQUEST", false);  //the support request was successive sent
        } else {
            LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "LockDialog.LockingDialog()+=support was not sent.");
            String msg;
            // The failure text depends on whether feature 2 is active. In both cases the unlock
            // code from Tools is appended directly after the message.
            if (FeatureChecker.isFeatureActive(2)) {
                msg = dialog.myContext.getString(R.string.Feedback_Server_Error2_Web);
            } else {
                msg = dialog.myContext.getString(R.string.FeedBack_Server_Error2_Market);
            }
            textViewRequestResult.setText(msg + Tools.getUnlockCode(this.dialog.myContext));
        }
    }
}
