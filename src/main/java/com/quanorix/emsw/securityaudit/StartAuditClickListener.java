/*
 * Runs when the user confirms a fix: it closes the prompt dialog, shows the progress dialog and
 * starts the item's fix, which reports back through callback.
 */
package com.quanorix.emsw.securityaudit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import com.quanorix.emsw.securityaudit.audit.AuditItem;

class StartAuditClickListener implements View.OnClickListener
{
	final AuditResultAdapter owner;
	final AlertDialog dialog;
	final ProgressDialog progressDialog;
	/**
	 * Held as Object, but it is cast to AuditItem when clicked, so it must be one.
	 */
	final Object item;
	final FixProgressHandler callback;
	
	StartAuditClickListener( AuditResultAdapter owner,
			AlertDialog dialog, ProgressDialog progressDialog, Object item, FixProgressHandler callback )
	{
		this.owner = owner;
		this.dialog = dialog;
		this.progressDialog = progressDialog;
		this.item = item;
		this.callback = callback;
	}
	
	@Override
	public void onClick( View view )
	{
		dialog.dismiss();
		// Both dismiss and hide are called, so the check below sees the prompt as no longer
		// showing.
		dialog.hide();
		
        // The progress dialog appears only once the prompt is gone; the fix then starts either
        // way.
        if ( !dialog.isShowing() )
        {
        	progressDialog.show();
        }

        ( (AuditItem) item ).fix( callback );
	}
}
