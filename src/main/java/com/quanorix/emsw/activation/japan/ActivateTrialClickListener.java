/*
 * Handles a tap on the trial activation button. It checks the email first and, when trial.noImsi
 * is set, requires a country from the spinner. It then builds a license request from device data,
 * adds the email and, if needed, the chosen country. Finally it disables the button and starts
 * activation with code 0.
 */
package com.quanorix.emsw.activation.japan;

import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.antitheft.commands.SimTools;

class ActivateTrialClickListener implements View.OnClickListener
{
	final ActivateTrial trial;
	
	ActivateTrialClickListener(ActivateTrial trial)
	{
		this.trial = trial;
	}
	
	
	public void onClick(View v)
	{
		final boolean validCr = trial.checkDataMail();
		if (!validCr)
		{
			trial.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,R.string.FeedBack_Email_Error);
		}
		else
		{
			// Spinner position 0 counts as no country picked. This check runs only when the SIM
			// gave no usable country.
			if (trial.noImsi && (trial.countryspinner.getSelectedItemPosition() == 0)){
    			trial.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,R.string.FeedBack_Country_Error);
			}else{
				
				trial.showProgressDialog(R.string.Activation_TrialActivation_InProgress);
				LicenseRequest licenseRequest = DeviceInfo.buildRequest(trial);
	
				licenseRequest.setEmailAddress(trial.getEmail());
					
				if (trial.noImsi)
				{
					// The selected spinner item goes through SimTools.getCountryName, and that
					// result, not the raw item, becomes the request's country code.
					String countryCode = (String) trial.countryspinner.getSelectedItem();
					String lang = SimTools.getCountryName(trial.getApplicationContext(), countryCode,1, 2);
			    	licenseRequest.setCountryCode(lang);
				}
				// The button is disabled before startActivation, so a repeat tap can't fire while
				// this request is running.
				trial.myActivateButton.setEnabled(false);
				trial.myActivator.startActivation(0, licenseRequest);
			}
		}
	}

}
