/*
 * Handles the trial button. The email must pass checkDataMail. When ActivateTrial set noImsi, a
 * spinner entry other than the first must also be chosen. The request then carries the email, plus
 * a country code looked up from the chosen name when noImsi is set, and the activator starts with
 * type 0.
 */
package com.quanorix.emsw.activation.web;

import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.antitheft.commands.SimTools;

class TrialClickListener implements View.OnClickListener {

    final ActivateTrial trial;

    TrialClickListener(ActivateTrial trial) {
        this.trial = trial;
    }

    @Override
    public void onClick(View view) {
        if (!trial.checkDataMail()) {
            trial.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Email_Error);
        } else if (trial.noImsi && trial.countryspinner.getSelectedItemPosition() == 0) {
            trial.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_Country_Error);
        }
        else {
            trial.showProgressDialog(R.string.Activation_TrialActivation_InProgress);
            final LicenseRequest request = DeviceInfo.buildRequest(trial);
            request.setEmailAddress(trial.getEmail());
            if (trial.noImsi)
                request.setCountryCode(SimTools.getCountryName(trial.getApplicationContext(), (String) trial.countryspinner.getSelectedItem(), 1, 2));
            trial.myActivateButton.setEnabled(false);
            trial.myActivator.startActivation(0, request);
        }
    }
}
