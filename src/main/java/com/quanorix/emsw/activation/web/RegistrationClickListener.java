/*
 * Handles the registration button. The key field must be non-empty, then the email must pass
 * checkDataMail, each failure showing its own missing-data dialog. On success it builds a
 * device-info LicenseRequest with the email address and the key field's text as serial number. It
 * then disables the button and starts the activator with type 1.
 */
package com.quanorix.emsw.activation.web;

import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;

/**
 * Listener added on button for registration
 */
class RegistrationClickListener implements View.OnClickListener {

    final ActivateRegistration registration;

    RegistrationClickListener(ActivateRegistration registration) {
	this.registration = registration;
    }

    @Override
    public void onClick(View view) {
	if (!registration.checkDataPass()) {
	    registration.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
		    R.string.Activation_Dialog_MissingData_Registration_Text);
	} else if (!registration.checkDataMail()) {
	    registration.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
	} else {
	    registration.showProgressDialog(R.string.Activation_Registration_InProgress);
	    final LicenseRequest request = DeviceInfo.buildRequest(registration);
	    request.setEmailAddress(registration.getEmail());
	    request.setSerialNumber(registration.getKeyPass());
	    registration.myActivateButton.setEnabled(false);
	    registration.myActivator.startActivation(1, request);
	}
    }
}
