package com.quanorix.emsw.library;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Just dismisses and finishes.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	FinishOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
