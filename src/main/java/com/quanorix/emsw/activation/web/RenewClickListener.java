/*
 * Handles the renewal button. Username, password and the key typed into the email field must each
 * be non-empty, checked in that order. It builds a device-info LicenseRequest. The email address
 * is the Google account name and the serial number is the typed key. Username and password are
 * BOM-stripped UTF-16, passed through ScanIceEncrypt and Base64-encoded as in activation. It then
 * starts the activator with type 3.
 */
package com.quanorix.emsw.activation.web;

import android.util.Base64;
import android.view.View;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.library.Tools;

import java.io.UnsupportedEncodingException;

class RenewClickListener implements View.OnClickListener {

	final RenewActivity renewActivity;

	RenewClickListener(RenewActivity renewActivity) {
		this.renewActivity = renewActivity;
	}

	@Override
	public void onClick(View view) {
		// data check
		if (!renewActivity.checkDataUsername()) {
			renewActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_UserName_Error);
		} else if (!renewActivity.checkDataPass()) {
			renewActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
					R.string.Password_EmptyPassword_Dialog_Title);
		} else if (renewActivity.myEmail.getText().toString().length() < 1) {
			renewActivity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
		} else {
			renewActivity.showProgressDialog(R.string.Activation_Activate_InProgress);
			final LicenseRequest request = DeviceInfo.buildRequest(renewActivity);
			// The request's email comes from Tools.getGoogleAccountName, not from any form field.
			final String email = Tools.getGoogleAccountName(renewActivity);
			request.setEmailAddress(email);
			final String userName = renewActivity.getUsername();
			final String password = renewActivity.getKeyPass();
			// getEmail returns the email field's text, which RenewActivity labels as the key.
			final String keyPass = renewActivity.getEmail();
			try {
				byte[] userNameInBlobUtf16 = userName.getBytes("UTF-16");
				byte[] passwordInBlobUtf16 = password.getBytes("UTF-16");
				// Two bytes are dropped for the byte order mark: a 3-character username encodes to
				// 8 bytes and leaves a 6-byte copy.
				byte[] userNameInBlobNoOrder = new byte[userNameInBlobUtf16.length - 2];
				byte[] passwordInBlobNoOrder = new byte[passwordInBlobUtf16.length - 2];
				System.arraycopy(userNameInBlobUtf16, 2, userNameInBlobNoOrder, 0, userNameInBlobNoOrder.length);
				System.arraycopy(passwordInBlobUtf16, 2, passwordInBlobNoOrder, 0, passwordInBlobNoOrder.length);
				com.quanorix.emsw.library.Native.ScanIceEncrypt(userNameInBlobNoOrder, 0, userNameInBlobNoOrder.length);
				com.quanorix.emsw.library.Native.ScanIceEncrypt(passwordInBlobNoOrder, 0, passwordInBlobNoOrder.length);
				// The serial number is set inside the try, together with the encoded credentials.
				request.setSerialNumber(keyPass);
				// Flag 2 is Base64.NO_WRAP, giving single-line text.
				request.setLicenseUsername(Base64.encodeToString(userNameInBlobNoOrder, 2));
				request.setLicensePassword(Base64.encodeToString(passwordInBlobNoOrder, 2));

			} catch (UnsupportedEncodingException e) {
				if (LogFile.debugLogging)
					e.printStackTrace();
			}
			// Disabled before the request starts so further taps fire no clicks.
			renewActivity.myActivateButton.setEnabled(false);
			renewActivity.myActivator.startActivation(3, request);
		}
	}
}
