/*
 * Click handler that only dismisses its dialog, without changing the rules list or the
 * ChangesWereMade flag.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements android.view.View.OnClickListener {

	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	DismissDialogListener(AntispamRulesListActivity antispamRulesListActivity, AlertDialog d) {
		activity = antispamRulesListActivity;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
