/*
 * On a click while the given dialog is showing, closes it and opens a fixed knowledge-base web
 * address through an ACTION_VIEW intent started as a new task; if the dialog is already closed,
 * the click does nothing.
 */
package com.quanorix.emsw.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class KbLinkClickListener implements View.OnClickListener
{
	final FeedbackActivity activity;
	final AlertDialog dialog;
	
	KbLinkClickListener(FeedbackActivity activity, AlertDialog dialog)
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
			Intent i = new Intent(Intent.ACTION_VIEW);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.setData(Uri.parse("http://kb.vendor.example/android"));
		    activity.startActivity(i);
		}
		
	}
}
