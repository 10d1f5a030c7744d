package com.quanorix.emsw.library.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.quanorix.emsw.R;

/**
 * Hides the result of an earlier support request once the user types a password again.
 */
class PasswordTextWatcher implements TextWatcher {

	final PasswordGuardDialog dialog;

	PasswordTextWatcher(PasswordGuardDialog dialog) {
		this.dialog = dialog;
	}

	public void beforeTextChanged (CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged (CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged (Editable s) {
		if (s.length () > 0) {
			dialog.findViewById (R.id.textViewRequestResult).setVisibility (View.GONE);
		}
	}

}
