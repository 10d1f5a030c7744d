/*
 * Shows the activation form for an existing account. It hides the email field, sets the button and
 * info text, and pre-fills username and password from a saved ActivationState when one loads. It
 * then attaches ActivationClickListener, which reads those fields and sends the request.
 */
package com.quanorix.emsw.activation.web;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.library.Tools;

public class ActivateActivation extends ActivationActivity {
    // ActivationState
    private ActivationState myState;

    @Override
    public void onStart() {
        super.onStart();
        hideEmail();
        myActivateButton.setText(R.string.Activation_Button_Activate);
        myActInfo.setText(R.string.Activation_Info_Activation_UP);
        setActivityHandler(R.string.ActivationSucces_0);
        myState = ActivationState.loadFromFile(this);
        if (myState != null) {
            // The state is initialised with the key from Tools.getHwKey before its username and
            // password are read; an exception from those reads is printed only with debug logging
            // on and leaves the fields unchanged.
            myState.init(Tools.getHwKey(this, false));
            try {
                myUserName.setText(myState.getUserName());
                myPassword.setText(myState.getPassword());
            } catch (Exception e) {
                if (LogFile.debugLogging)
                    e.printStackTrace();
            }
        }
        setActivateButtonClickListener(new ActivationClickListener(this));
    }
}
