/*
 * Sends a password support request from the password dialog and shows the outcome in its result
 * text view. On success it disables the support button, shows the success string and stores false
 * under "SEND_SUPPORT_REQUEST" in the application settings. On failure it shows a server error
 * message followed by the unlock code.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.main.FeedbackActivity;

class PasswordGuardRequestClickListener implements View.OnClickListener {

	final PasswordGuardDialog dialog;

	PasswordGuardRequestClickListener(PasswordGuardDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick (View v) {
		FeedbackActivity sender = new FeedbackActivity ();
		TextView textViewRequestResult = (TextView)dialog
				.findViewById (R.id.textViewRequestResult);
		textViewRequestResult.setVisibility (View.VISIBLE);

		if (sender != null && sender
		.sendPasswordRequest (dialog.myContext)) {
			if (textViewRequestResult != null) {
				dialog.buttonSupportRequest.setEnabled (false);
				textViewRequestResult.setText (dialog.myContext.getResources ()
				.getString (R.string.FeedBack_Success));
			}

			((EmsApplication)dialog.myContext.getApplicationContext ()).
			getSettings ().
			setBoolean (
					"SEND_SUPPORT_REQUEST", false);
		}
		else {
			if (textViewRequestResult != null) {
				String strServerError = dialog.myContext
						.getString (R.string.FeedBack_Server_Error2_Market);
				// When feature 2 is active, the web variant of the error text replaces the market
				// variant.
				if (FeatureChecker.isFeatureActive (2)) {
					strServerError = dialog.myContext
							.getString (R.string.Feedback_Server_Error2_Web);
				}

				textViewRequestResult.setText (strServerError +
						" " +
						Tools
						.getUnlockCode
						(dialog.myContext));
			}
		}
	}

}
