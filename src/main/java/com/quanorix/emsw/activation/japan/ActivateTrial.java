/*
 * Trial activation screen. onCreate hides the username and key fields, and onStart sets the trial
 * texts, the success handler and ActivateTrialClickListener.
 */
package com.quanorix.emsw.activation.japan;

import android.os.Bundle;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.antitheft.commands.SimTools;

public class ActivateTrial extends ActivationActivity {

    boolean noImsi = false;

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
        myActInfo.setText(getApplicationContext().getResources().getString(
                R.string.Activation_Info_Activation_WebTrial));

        String imsi = SimTools.getImsi(getApplicationContext(), false);
        String countryName = SimTools.getCountryName(getApplicationContext(), imsi, 1, 0);
        // The substring "unknow" also matches "unknown". When no known country comes from the
        // SIM's IMSI, the spinner is shown and noImsi records that case.
        if (countryName.contains("unknow")) {
            setVisibilitySpinner(true);
            noImsi = true;
        }

        myActivateButton.setText(R.string.ActivationButton_Trial);
        setActivateButtonClickListener(new ActivateTrialClickListener(this));
        setActivityHandler(R.string.ActivationSucces_0);
    }

}
