/*
 * Handles the Activate button. It checks that a username and password are present, then encodes
 * both into a LicenseRequest built from device info. It then starts an asynchronous activation of
 * type 2 through the activity's runner, with a progress dialog shown and the button disabled.
 */
package com.quanorix.emsw.activation.japan;

import android.util.Base64;
import android.view.View;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.library.Native;

import java.io.UnsupportedEncodingException;

class ActivateClickListener implements View.OnClickListener {

  final ActivateActivation activity;

  ActivateClickListener(ActivateActivation activation) {
    activity = activation;
  }

  @Override
  public void onClick(View v) {
    String username, keyPass;

    // The username is checked first, so only one error dialog appears even if both fields are
    // missing.
    if (!activity.checkDataUsername()) {
      activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
          R.string.FeedBack_UserName_Error);
    } else if (!activity.checkDataPass()) {
      activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
          R.string.Password_EmptyPassword_Dialog_Title);
    } else {
      activity.showProgressDialog(R.string.Activation_Activate_InProgress);
      LicenseRequest request = DeviceInfo.buildRequest(activity);
      username = activity.getUsername();
      keyPass = activity.getKeyPass();

      try {
        // Java's UTF-16 charset writes big-endian data with a leading mark. For example, "ab"
        // gives 6 bytes, and the last 4 go to Native.ScanIceEncrypt.
        byte[] arrName = username.getBytes("UTF-16");
        byte[] arrPass = keyPass.getBytes("UTF-16");

        // skip the two-byte byte order mark
        byte[] encrName = new byte[arrName.length - 2];
        byte[] encrPass = new byte[arrPass.length - 2];

        System.arraycopy(arrName, 2, encrName, 0, encrName.length);
        System.arraycopy(arrPass, 2, encrPass, 0, encrPass.length);

        Native.ScanIceEncrypt(encrName, 0, encrName.length);
        Native.ScanIceEncrypt(encrPass, 0, encrPass.length);

        // Flag 2 is Base64.NO_WRAP, so the encoded text has no line breaks.
        username = Base64.encodeToString(encrName, 2);
        keyPass = Base64.encodeToString(encrPass, 2);

        request.setLicenseUsername(username);
        request.setLicensePassword(keyPass);

      } catch (UnsupportedEncodingException ex) {
        if (LogFile.debugLogging) {
          ex.printStackTrace();
        }
      }

      activity.myActivateButton.setEnabled(false);
      activity.myActivator.startActivation(2, request);
    }
  }

}
