/*
 * Closes the action dialog if it is showing and hands the stored button to the activity's
 * edit-recipient handler.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

class EditRecipientClickListener implements View.OnClickListener
{
	final RecipientCollectionActivity myActivity;
	final AlertDialog myDialog;
	final Button myButton;

	EditRecipientClickListener(RecipientCollectionActivity activity,
			AlertDialog dialog, Button button)
	{
		myActivity = activity;
		myDialog = dialog;
		myButton = button;
	}

	@Override
	public void onClick(View v)
	{
		if (myDialog.isShowing())
		{
			myDialog.dismiss();
		}

		// The button passed on is the one given at construction, not the view that was clicked.
		myActivity.onEditReceipentButtonClicked(myButton);
	}
}
