/*
 * Receives a fix outcome on the looper of the thread that built it. A Fixed result makes the
 * adapter refresh and rerun its audit, and every message dismisses the progress dialog.
 */
package com.quanorix.emsw.securityaudit;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.securityaudit.audit.FixResult;

class FixProgressHandler extends Handler
{
	final AuditResultAdapter owner;
	ProgressDialog progressDialog = null;

	public FixProgressHandler(AuditResultAdapter owner, ProgressDialog dlg)
	{
		this.owner = owner;
		progressDialog = dlg;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == FixResult.Fixed.ordinal())
		{
			owner.refresh(true);
		}
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
}
