/*
 * On a click, checks for a network connection. With one, it copies the attach-log checkbox into
 * isSendAttach, the flag FeedbackSendTask passes to sendFile, and then calls controlInputs.
 * Without one, it shows an error dialog and changes nothing.
 */
package com.quanorix.emsw.main;

import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Tools;

class SendFeedbackClickListener implements View.OnClickListener
{
	final FeedbackActivity activity;
	
	SendFeedbackClickListener(FeedbackActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		if(Tools.isNetworkAvailable(activity.getApplicationContext()))
		{
			activity.isSendAttach = activity.attachFileLogging.isChecked();
			activity.controlInputs();
		}
		else
		{
			Tools.showCustomDialog(activity, activity.getResources().getString(R.string.FeedBack_Server_Error1),
					activity.getResources().getString(R.string.ActivationErrorOther_00));
		}
	}
}
