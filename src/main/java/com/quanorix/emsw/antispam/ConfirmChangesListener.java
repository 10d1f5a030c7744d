/*
 * Click handler that confirms deleting the selected rule. It removes the rule from the activity's
 * collection first, and only if that succeeds does it update the adapter, set ChangesWereMade and
 * close the dialog; otherwise the dialog stays open.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class ConfirmChangesListener implements android.view.View.OnClickListener {

	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	ConfirmChangesListener(AntispamRulesListActivity antispamRulesListActivity, AlertDialog d) {
		activity = antispamRulesListActivity;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		if (activity.myCollectionOperations.removeAt(activity.myRulesListAdapter.getSelectedPosition())) {
			activity.myRulesListAdapter.removeSelectedItem();
			AntispamRulesListActivity.ChangesWereMade = true;
			dialog.dismiss();
		}
	}
}
