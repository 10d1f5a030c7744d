/*
 * Button handler that switches the activity's tab host to index 1, the options tab that onCreate
 * adds second.
 */
package com.quanorix.emsw.password;

import android.view.View;

class NextTabListener implements android.view.View.OnClickListener {

	final PasswordTabActivity activity;

	NextTabListener(PasswordTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.myTabHost.setCurrentTab(1);

	}

}
