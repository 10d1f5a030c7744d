/*
 * Dismisses the dialog whose button was pressed and changes nothing else; the activity field is
 * not read.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class RecipientDeleteCancelListener implements DialogInterface.OnClickListener
{
	final RecipientCollectionActivity myActivity;

	RecipientDeleteCancelListener(RecipientCollectionActivity activity)
	{
		myActivity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
