package com.quanorix.emsw.password;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the reminder phrase as changed by the user, so storeSettings stores it.
 */
class ReminderPhraseWatcher implements TextWatcher {

	final PasswordTabActivity activity;

	ReminderPhraseWatcher(PasswordTabActivity activity) {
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
		activity.myReminderPhraseChanged = true;
	}

}
