/*
 * Closes the kill confirmation dialog when its negative button is clicked, as long as the dialog
 * is still on screen.
 */
package com.quanorix.emsw.securityaudit;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener2 implements View.OnClickListener
{
	final TaskManagerTabActivity activity;
	final AlertDialog dialog;
	
	DismissDialogListener2( TaskManagerTabActivity activity,
			AlertDialog dialog )
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick( View view )
	{
        // Clicks that arrive after the dialog is gone do nothing.
        if ( dialog.isShowing() )
        {
            dialog.dismiss();
        }
	}
}
