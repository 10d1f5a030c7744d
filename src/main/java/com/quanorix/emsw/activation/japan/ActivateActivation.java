/*
 * Activation form for a full license, with the email field hidden. It prefills username and
 * password from the saved activation state when one loads, and wires the Activate button to
 * ActivateClickListener.
 */
package com.quanorix.emsw.activation.japan;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.library.Tools;

public class ActivateActivation extends ActivationActivity {

  /**
   * Holds state
   */
  private ActivationState myState;

  @Override
  public void onStart() {
    super.onStart();
    hideEmail();
    myActivateButton.setText(R.string.Activation_Button_Activate);
    myActInfo.setText(R.string.Activation_Info_Activation_UP);
    setActivityHandler(R.string.ActivationSucces_0);
    // loadFromFile may return null, which leaves the fields empty. Any exception while reading the
    // credentials is swallowed and printed only with debug logging.
    myState = ActivationState.loadFromFile(this);
    if (myState != null) {
      myState.init(Tools.getHwKey(this, false));
      try {
        myUserName.setText(myState.getUserName());
        myPassword.setText(myState.getPassword());
      } catch (Exception e) {
        if (LogFile.debugLogging) {
          e.printStackTrace();
        }
      }
    }
    setActivateButtonClickListener(new ActivateClickListener(this));
  }

}
