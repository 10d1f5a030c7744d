/*
 * Sends feedback off the UI thread: onPreExecute shows a progress dialog, doInBackground calls
 * activity.sendFile with the activity's attachment flag and keeps its code, and onPostExecute
 * clears the form, closes the dialog and reports the code.
 */
package com.quanorix.emsw.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Tools;

class FeedbackSendTask extends AsyncTask<String, Void, Void>
{
	final FeedbackActivity activity;
	/**
	 * Code from sendFile, written on the worker thread and read in onPostExecute, whose Void
	 * parameter shadows it, so it is read there as this.result.
	 */
	int result = 0;
	
	FeedbackSendTask(FeedbackActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
		result = activity.sendFile(activity.isSendAttach);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		activity.clearForm();
		if(activity.m_progressDialog!=null)
		{
			activity.m_progressDialog.dismiss();
		}
		// Any code other than 0 or 1 leaves the activity open with a cleared form and no message.
		if(this.result == 0)
		{
			Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.FeedBack_Success), Toast.LENGTH_LONG).show();
			activity.finish();
		}
		else if(this.result == 1)
		{
			Tools.showCustomDialog(activity, activity.getApplicationContext().getResources().getString(R.string.FeedBack_Server_Error1),
					activity.getApplicationContext().getResources().getString(R.string.FeedBack_Server_Error3));
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		activity.m_progressDialog = ProgressDialog.show(activity, "", " ");
		activity.m_progressDialog.setContentView(R.layout.progress_dialog_layout);
		activity.m_progressDialog.show();
	}
}
