/*
 * Sets up the registration form. onCreate hides the username field and calls setKeyPassToRegKey;
 * onStart sets the info text, attaches RegistrationClickListener and registers ActivationSucces_1
 * as the success message, where the other forms use ActivationSucces_0.
 */
package com.quanorix.emsw.activation.web;

import android.os.Bundle;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;

public class ActivateRegistration extends ActivationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUsername();
        setKeyPassToRegKey();
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	myActInfo.setText(getApplicationContext().getResources().getString(R.string.Activation_Info_Activation_RK));
    	setActivateButtonClickListener(new RegistrationClickListener(this));
    	setActivityHandler(R.string.ActivationSucces_1);
    }
}
