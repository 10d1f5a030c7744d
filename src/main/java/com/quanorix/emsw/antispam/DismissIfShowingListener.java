/*
 * Click handler that dismisses its dialog only while it is showing, so a click after the dialog
 * has closed does nothing.
 */
package com.quanorix.emsw.antispam;

import android.app.AlertDialog;
import android.view.View;

class DismissIfShowingListener implements android.view.View.OnClickListener {

	final AntispamRulesListActivity activity;
	final AlertDialog dialog;

	DismissIfShowingListener(AntispamRulesListActivity antispamRulesListActivity, AlertDialog d) {
		activity = antispamRulesListActivity;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
