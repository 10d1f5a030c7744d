/*
 * Sends a password support request for the password dialog and reports the result in its result
 * text view, which is revealed only if found. A successful send first stores false under
 * "SEND_SUPPORT_REQUEST" in the application settings. It then disables the support button and
 * shows the success string.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.main.FeedbackActivity;

class PasswordGuardSupportClickListener implements View.OnClickListener {

	final PasswordGuardDialog dialog;

	PasswordGuardSupportClickListener(PasswordGuardDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View v) {
		FeedbackActivity sender = new FeedbackActivity ();
		TextView tvResponse = (TextView)dialog
				.findViewById (R.id.textViewRequestResult);
		if (tvResponse != null) {
			tvResponse.setVisibility (View.VISIBLE);
		}

		if (sender != null && sender
		.sendPasswordRequest (dialog.myContext)) {
			((EmsApplication)dialog.myContext.getApplicationContext ()).
			getSettings ().
			setBoolean (
					"SEND_SUPPORT_REQUEST", false);

			if (tvResponse != null) {
				dialog.buttonSupportRequest.setEnabled (false);
				tvResponse.setText (dialog.myContext.getResources ()
				.getString (R.string.FeedBack_Success));
			}

		}
		else if (tvResponse != null) {
			String strServerError = dialog.myContext
					.getString (R.string.FeedBack_Server_Error2_Market);
			if (FeatureChecker.isFeatureActive (2)) {
				strServerError = dialog.myContext
						.getString (R.string.Feedback_Server_Error2_Web);
			}

			tvResponse.setText (strServerError + " " +
					Tools.getUnlockCode (dialog.myContext));
		}
	}
}
