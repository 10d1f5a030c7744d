package com.quanorix.emsw.library;

import android.app.AlertDialog;
import android.view.View;

/**
 * Just dismisses the dialog.
 */
final class DialogDismissListener implements View.OnClickListener {
	final AlertDialog dialog;

	DialogDismissListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
