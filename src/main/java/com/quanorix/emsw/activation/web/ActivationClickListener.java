/*
 * Handles the Activate button. It checks the username, then the password, and shows a missing-data
 * dialog for the first that fails. Otherwise it builds a LicenseRequest from device info, adds
 * both credentials after stripping the byte order mark, passing them through ScanIceEncrypt and
 * Base64-encoding them. Finally it disables the button and starts the activator with type 2.
 */
package com.quanorix.emsw.activation.web;

import android.util.Base64;
import android.view.View;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;

import java.io.UnsupportedEncodingException;

class ActivationClickListener implements View.OnClickListener {

    final ActivateActivation activation;

    ActivationClickListener(ActivateActivation activation) {
        this.activation = activation;
    }

    @Override
    public void onClick(View view) {
        // data check
        if (!activation.checkDataUsername()) {
            activation.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_UserName_Error);
        } else if (!activation.checkDataPass()) {
            activation.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Password_EmptyPassword_Dialog_Title);
        } else {
            activation.showProgressDialog(R.string.Activation_Activate_InProgress);
            final LicenseRequest request = DeviceInfo.buildRequest(activation);
            final String email = activation.getUsername();
            final String password = activation.getKeyPass();
            try {
                // UTF-16 without the two byte order mark bytes
                byte[] blob = email.getBytes("UTF-16");
                byte[] blob2 = password.getBytes("UTF-16");
                // Java's UTF-16 encoder writes a 2-byte big-endian byte order mark first, so each
                // copy starts at offset 2: "ab" encodes to 6 bytes and the copy keeps the last 4.
                byte[] blob4 = new byte[blob.length - 2];
                byte[] blob5 = new byte[blob2.length - 2];
                System.arraycopy(blob, 2, blob4, 0, blob4.length);
                System.arraycopy(blob2, 2, blob5, 0, blob5.length);
                // Each whole copy is passed to ScanIceEncrypt with no return value used, and the
                // same arrays are Base64-encoded next.
                com.quanorix.emsw.library.Native.ScanIceEncrypt(blob4, 0, blob4.length);
                com.quanorix.emsw.library.Native.ScanIceEncrypt(blob5, 0, blob5.length);
                // Flag 2 is Base64.NO_WRAP, so the encoded text is a single line.
                request.setLicenseUsername(Base64.encodeToString(blob4, 2));
                request.setLicensePassword(Base64.encodeToString(blob5, 2));
            } catch (UnsupportedEncodingException e) {
                if (LogFile.debugLogging)
                    e.printStackTrace();
            }
            // The button is disabled before the request starts, so further taps fire no clicks;
            // the trial, registration and renew listeners pass 0, 1 and 3 as the type.
            activation.myActivateButton.setEnabled(false);
            activation.myActivator.startActivation(2, request);
        }
    }
}
