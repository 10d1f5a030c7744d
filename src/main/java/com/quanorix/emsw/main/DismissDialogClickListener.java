/*
 * Closes the given dialog on a click; the isShowing check makes a tap on an already closed dialog
 * do nothing.
 */
package com.quanorix.emsw.main;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener
{
	final FeedbackActivity activity;
	final AlertDialog dialog;
	
	DismissDialogClickListener(FeedbackActivity activity, AlertDialog dialog)
	{
		this.activity = activity;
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
