/*
 * Trial activation screen for the market build. onCreate hides the username and key fields.
 * onStart sets the header and button text, then looks up a country name for the SIM's IMSI. If
 * that name contains "unknow", onStart shows the country spinner and sets noImsi, which
 * MarketTrialClickListener reads.
 */
package com.quanorix.emsw.activation.market;

import android.os.Bundle;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.antitheft.commands.SimTools;

public class MarketTrialActivity extends ActivationActivity {
	
	/**
	 * A boxed Boolean that starts false; in this file it is only ever set to true, in onStart.
	 */
	Boolean noImsi = false;

        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            this.hideUsername();
            this.hideKeyPass();

        }

        /* (non-Javadoc)
         * @see android.app.Activity#onStart()
         */
        @Override
        public void onStart()
        {
            super.onStart();

            this.setHeader(R.string.ActivationTypeActivity_TrialHeader);
            myActivateButton.setText(R.string.ActivationButton_Trial);
            
            // check country
         	String imsi = SimTools.getImsi(getApplicationContext(), false);
 			// The lookup runs on every onStart, so the spinner is shown again whenever the name
 			// still contains "unknow".
 			String lang = SimTools.getCountryName(getApplicationContext(), imsi,1, 0);
         	if(lang.contains("unknow")) {
         		setVisibilitySpinner(true);
         		noImsi = true;
         	}
         	
         	setActivateButtonClickListener(new MarketTrialClickListener(this));
            setActivityHandler(R.string.ActivationSucces_0);

        }

}
