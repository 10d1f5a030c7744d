/*
 * Click handler for the password field that empties it on the first click only, so the placeholder
 * shown for an existing password is erased once.
 */
package com.quanorix.emsw.password;

import android.view.View;

class PasswordFieldClickListener implements android.view.View.OnClickListener {

	final PasswordTabActivity activity;

	PasswordFieldClickListener(PasswordTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (activity.myIsFirstTime) {
			activity.myIsFirstTime = false;
			activity.editTextPassword.setText("");
		}

	}

}
