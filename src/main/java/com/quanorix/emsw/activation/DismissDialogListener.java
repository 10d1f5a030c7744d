/*
 * Closes the dialog it was created with when the view is clicked, and does nothing if that dialog
 * is no longer showing.
 */
package com.quanorix.emsw.activation;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for dismiss dialogs.
 */
class DismissDialogListener implements View.OnClickListener 
{

	final ActivationAction owner;
	final AlertDialog dialog;

	DismissDialogListener(ActivationAction owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if(dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

}
