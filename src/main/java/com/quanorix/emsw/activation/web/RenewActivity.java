/*
 * Sets up the web renewal form and reuses the email field for a key. On every onStart that field
 * gets the key label and empty text. Username and password are pre-filled from the saved
 * ActivationState when one loads, and RenewClickListener reads all three fields.
 */
package com.quanorix.emsw.activation.web;

import android.view.Gravity;
import android.widget.TextView;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.library.Tools;

public class RenewActivity extends ActivationActivity {
    // ActivationState
    private ActivationState myState;

    @Override
    public void onStart() {
	super.onStart();
	setHeader(R.string.ActivationTypeActivity_RenewMarket);
	myEmailText.setText(getString(R.string.Activation_Key));
	// Cleared on each onStart, so a key typed before leaving the screen is gone when it returns.
	myEmail.setText("");
	myActivateButton.setText(R.string.ActivationButton_WebRenewal);
	myActInfo.setText(R.string.Activation_Info_Activation_WebRenew);
	// The product text is set and centred while its view stays hidden.
	myActProduct.setVisibility(TextView.GONE);
	myActProduct.setText(R.string.Activation_Product_Info_Renew);
	myActProduct.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
	myState = ActivationState.loadFromFile(this);
	if (myState != null) {
	    // Credentials are read only after init with the key from Tools.getHwKey; any failure is
	    // printed only with debug logging on.
	    myState.init(Tools.getHwKey(this, false));
	    try {
		myUserName.setText(myState.getUserName());
		myPassword.setText(myState.getPassword());
	    } catch (Exception e) {
		if (LogFile.debugLogging)
		    e.printStackTrace();
	    }
	}
	setActivateButtonClickListener(new RenewClickListener(this));
	setActivityHandler(R.string.ActivationSucces_0);
    }
}
