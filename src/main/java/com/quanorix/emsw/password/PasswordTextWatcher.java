package com.quanorix.emsw.password;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the password as changed by the user, so storeSettings applies it.
 */
class PasswordTextWatcher implements TextWatcher {

	final PasswordTabActivity activity;

	PasswordTextWatcher(PasswordTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.myPasswordChanged = true;
	}

}
