/*
 * Click listener that dismisses the given AlertDialog if it is still showing; the owner adapter is
 * stored but never read.
 */
package com.quanorix.emsw.securityaudit;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements 	View.OnClickListener {
	final AuditResultAdapter owner;
	final AlertDialog dialog;

	DismissDialogListener(AuditResultAdapter owner,AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) 
	{
        if (dialog.isShowing())
        {
        	dialog.dismiss();
        }
	}
}
