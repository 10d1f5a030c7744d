/*
 * Click handler that only dismisses its dialog, leaving the rules list and the ChangesWereMade
 * flag untouched.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements android.view.View.OnClickListener {

	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	CancelDialogListener(AntispamRulesListActivity antispamRulesListActivity, AlertDialog d) {
		activity = antispamRulesListActivity;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
