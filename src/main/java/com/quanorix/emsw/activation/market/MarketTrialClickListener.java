/*
 * Handles the trial activation button. It rejects the tap if the email check fails, or if noImsi
 * is set and spinner position 0 is selected, each with its own error dialog. Otherwise it shows
 * progress and builds a license request from device data. When noImsi is set, it adds the chosen
 * country. It then disables the button and starts activation with code 0.
 */
package com.quanorix.emsw.activation.market;

import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.antitheft.commands.SimTools;

class MarketTrialClickListener implements View.OnClickListener
{
	final MarketTrialActivity activity;
	
	MarketTrialClickListener(MarketTrialActivity activity)
	{
		this.activity = activity;
	}
	
	
	public void onClick(View v)
	{
		final boolean validCr = activity.checkDataMail();
		if (!validCr)
		{
			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,R.string.FeedBack_Email_Error);
		}
		else
		{
			// Position 0 of the spinner is treated as no country selected. This is checked only
			// when the SIM gave no usable country.
			if (activity.noImsi && (activity.countryspinner.getSelectedItemPosition() == 0)){
    			activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,R.string.FeedBack_Country_Error);
				}else{

				activity.showProgressDialog(R.string.Activation_TrialActivation_InProgress);
	
				// constructs Request
				LicenseRequest licenseRequest = DeviceInfo.buildRequest(activity);
				
				if (activity.noImsi)
				{
					// The spinner item is converted by SimTools.getCountryName, and the result is
					// stored as the request's country code.
					String countryCode = (String) activity.countryspinner.getSelectedItem();
					String lang = SimTools.getCountryName(activity.getApplicationContext(), countryCode,1, 2);
					licenseRequest.setCountryCode(lang);
				}
					
				// The button is disabled before startActivation, so a second tap cannot send
				// another request while this one runs.
				activity.myActivateButton.setEnabled(false);
				activity.myActivator.startActivation(0,licenseRequest);
			}
		}
	}
}
