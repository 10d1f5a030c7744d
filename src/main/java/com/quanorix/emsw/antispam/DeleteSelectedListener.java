/*
 * Click handler that closes the current dialog and then asks the activity to show the
 * delete-selected confirmation dialog.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class DeleteSelectedListener implements android.view.View.OnClickListener {

	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	DeleteSelectedListener(AntispamRulesListActivity antispamRulesListActivity, AlertDialog d) {
		activity = antispamRulesListActivity;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.showDeleteSelectedDialog();
	}
}
