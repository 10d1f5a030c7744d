/*
 * Dialog button listener that dismisses the clicked dialog and then finishes
 * DoSecurityAuditActivity.
 */
package com.quanorix.emsw.securityaudit;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
	final DoSecurityAuditActivity activity;

	FinishActivityListener(DoSecurityAuditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.finish();
	}
}
