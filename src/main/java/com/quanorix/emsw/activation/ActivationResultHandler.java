/*
 * Receives the outcome of an activation attempt for an ActivationActivity: what 0 means success
 * and any other value is an error code. On success it shows the toast, reopens the main screen,
 * runs the application's init again, posts command 3 and finishes the activity; on failure it
 * shows an error dialog and enables the button again. In both cases it sets DEXTER_LICENSE_RESYNC.
 */
package com.quanorix.emsw.activation;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationException;

/**
 * Implementation of result handler of activation/registration process
 */
class ActivationResultHandler extends Handler
{
	final ActivationActivity activity;
	final int code;
	
	ActivationResultHandler(ActivationActivity anActivity, int aCode)
	{
		activity = anActivity;
		code = aCode;
	}
	 
	@Override
	public void handleMessage(Message msg) 
	{
		if (msg.what == 0)
		{
			activity.hideProgressDialog();
			Toast.makeText(activity, code, Toast.LENGTH_SHORT).show();
			activity.myActivateButton.setEnabled(true); 
	
			// restart main activity
			activity.refreshMainActivity();
			EmsApplication app = ((EmsApplication)activity.getApplication());
			
			app.performInit();
			activity.myCommandRunner.post(3);
			activity.finish();
		}
		else
		{
			activity.hideProgressDialog();
			activity.myActivateButton.setEnabled(true);
			// The error code is appended to the title, e.g. what 7 gives the failed-dialog title
			// followed by " 7".
			activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title)+
					" "+msg.what, 
					ActivationException.getErrorMessage(activity, msg.what));
		}
		EmsApplication application = ((EmsApplication)activity.getApplicationContext());
		application.getSettings().putBoolean("DEXTER_LICENSE_RESYNC", true);
	}
}
