/*
 * Button handler that asks the owning activity to save its settings and close only if saving
 * succeeds.
 */
package com.quanorix.emsw.password;

import android.view.View;

class ApplyListener implements android.view.View.OnClickListener {

	final PasswordTabActivity activity;

	ApplyListener(PasswordTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		activity.showPreviousActivity(true);

	}

}
