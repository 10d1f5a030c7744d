/*
 * Click handler for clearing all rules: it reloads the activity's collection holder, empties the
 * list adapter, sets the static ChangesWereMade flag, then dismisses the dialog.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class ClearAllRulesListener implements android.view.View.OnClickListener {

	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	ClearAllRulesListener(AntispamRulesListActivity antispamRulesListActivity, AlertDialog d) {
		activity = antispamRulesListActivity;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		activity.myCollectionHolder.reload();
		activity.myRulesListAdapter.clear();
		AntispamRulesListActivity.ChangesWereMade = true;
		dialog.dismiss();
	}
}
