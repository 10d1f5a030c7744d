/*
 * Closes the given dialog when the bound view is clicked, as long as the dialog is still showing.
 */
package com.quanorix.emsw.securityaudit;

import android.app.AlertDialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener
{
	final AuditResultAdapter owner;
	final AlertDialog dialog;
	
	CloseDialogListener( AuditResultAdapter owner, AlertDialog dialog )
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick( View view )
	{
        // The check makes clicks that arrive after the dialog has closed do nothing.
        if ( dialog.isShowing() )
        {
            dialog.dismiss();
        }
	}
}
