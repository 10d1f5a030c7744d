/*
 * Lets the keyboard's Done action submit the password dialog by clicking its OK button.
 */
package com.quanorix.emsw.library.gui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {

	final PasswordGuardDialog dialog;

	PasswordEditorActionListener(PasswordGuardDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onEditorAction (TextView textView, int id, KeyEvent keyEvent) {
		if (id == EditorInfo.IME_ACTION_DONE) {
			dialog.myOkButton.performClick ();
		}
		// Only Done is reported as consumed; other actions return false and keep their default
		// handling.
		return id == EditorInfo.IME_ACTION_DONE ? true : false;
	}

}
