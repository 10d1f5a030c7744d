/*
 * Shows a screen from which the user enables device administration. Each time the screen starts,
 * the action button's label is chosen by whether a password is already set, and
 * AdminActivationListener handles the clicks. A result for request code 57005 closes the screen
 * only if it is RESULT_OK.
 */
package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;

public class AddDeviceAdminActivity extends Activity {
	Button myActionButton;
   
	// device admin receiver component
	ComponentName myDeviceAdminReceiver;

	/**
	 * True when no password exists yet, so the button asks the user to set a password first; it is
	 * refreshed in each onStart.
	 */
	boolean mySetPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
	        // Remove title bar
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// set main view
			setContentView(R.layout.antitheft_devadmin_layout);

			// get buttons
			myActionButton = (Button) findViewById(R.id.buttonAction);

			// set up listeners
			myActionButton.setOnClickListener(new AdminActivationListener(this));
		} catch (Exception ex) {
			// Errors during setup are logged and swallowed, so the activity stays open even if the
			// button was not found or wired.
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AuditDeviceAdminActivity.onCreate().catch+=" + ex.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AuditDeviceAdminActivity.onCreate().printStackTrace+=" + LogHelper.FormatStackTrace(ex.getStackTrace()));
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent evt) {
	    // Back closes the screen directly; every other key is reported as not handled.
	    if (keycode == KeyEvent.KEYCODE_BACK) {
	    	finish();

	    	return true;
	    }
	    
	    return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 57005:
			// Any result other than RESULT_OK for this request keeps the screen open so the user
			// can try again.
			if (resultCode == RESULT_OK)
				finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	
	@Override
	public void onStart() {
		// The check runs on every start, so the label updates when the user comes back after
		// setting a password.
		super.onStart();

		try {
			// Get the password manager
			PasswordManager dp = PasswordManager.initialize(this);

			// Set the appropriate action button text
			if (dp.hasPassword()) {
				myActionButton.setText(R.string.Antitheft_DevAdmin_AddDevAdmin);
				mySetPassword = false;
			} else {
				myActionButton.setText(R.string.Antitheft_DevAdmin_SetPasswordFirst);
				mySetPassword = true;
			}
		} catch (Exception ex) {
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AuditDeviceAdminActivity.onStart().catch+=" + ex.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AuditDeviceAdminActivity.onStart().printStackTrace+=" + LogHelper.FormatStackTrace(ex.getStackTrace()));
			ex.printStackTrace();
		}
	}
}
