/*
 * Handles messages for the task manager screen. CANCEL_MANAGER marks the manager as asked to stop,
 * closes the progress dialog and finishes the activity, while CLOSE_DIALOG only closes the dialog.
 * Any other code is ignored, and failures are logged.
 */
package com.quanorix.emsw.securityaudit;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emsw.securityaudit.audit.TaskManager;

class TaskManagerHandler extends Handler
{
	final TaskManagerTabActivity activity;
	
	TaskManagerHandler( TaskManagerTabActivity activity )
	{
		this.activity = activity;
	}
	
	public void handleMessage( Message msg )
    {
        try
        {			        	
            // The cast below needs myTaskMgr to be a TaskManager, which onCreate ensures.
            if ( msg.what == TaskManagerTabActivity.CANCEL_MANAGER )
            {
            	((TaskManager) activity.myTaskMgr).markStopRequested();
                activity.myProgressDlg.dismiss();
                // Finishes the activity itself, so onDestroy then stops the monitor.
                activity.myActivity.finish();
            }
            else if ( msg.what == TaskManagerTabActivity.CLOSE_DIALOG )
            {
                activity.myProgressDlg.dismiss();
            }
        }
        catch ( Exception e )
        {
            // A failure, for example when the fields are null because onCreate failed, is logged
            // and the message is dropped.
            Log.e( "EMS", String.valueOf(e.getMessage()) );
        }
    }
}
