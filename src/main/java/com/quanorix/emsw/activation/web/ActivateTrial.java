/*
 * Sets up the trial form with only the email field visible. On each onStart it looks up a country
 * name from the SIM's IMSI; if the result contains "unknow", it shows a country spinner and sets
 * noImsi. TrialClickListener then reads noImsi to require a country and send it.
 */
package com.quanorix.emsw.activation.web;

import android.os.Bundle;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.antitheft.commands.SimTools;

public class ActivateTrial extends ActivationActivity {
    /**
     * Read by TrialClickListener; only onStart assigns it, setting it to true when the country
     * lookup fails.
     */
    boolean noImsi =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	hideUsername();
	hideKeyPass();
    }

    @Override
    public void onStart() {
	super.onStart();
	setHeader(R.string.ActivationTypeActivity_TrialHeader);
	myActInfo.setText(getApplicationContext().getResources().getString(R.string.Activation_Info_Activation_WebTrial));
	if(SimTools.getCountryName(getApplicationContext(),SimTools.getImsi(getApplicationContext(), false),1,0).contains("unknow")){
	    setVisibilitySpinner(true);
	    noImsi=true;
	}
	myActivateButton.setText(R.string.ActivationButton_Trial);
	setActivateButtonClickListener(new TrialClickListener(this));
	setActivityHandler(R.string.ActivationSucces_0);
    }
}
