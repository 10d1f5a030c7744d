/*
 * Handles the progress dialog's cancel button by posting CANCEL_MANAGER to the task manager
 * activity's handler and then closing the dialog.
 */
package com.quanorix.emsw.securityaudit;

import android.content.DialogInterface;
import android.os.Message;

class CancelProgressClickListener implements DialogInterface.OnClickListener
{
	final TaskManagerTabActivity activity;
	
	CancelProgressClickListener( TaskManagerTabActivity activity )
	{
		this.activity = activity;
	}
	
	public void onClick( DialogInterface dialog, int which )
	{
        // sendMessage sets the handler as target, so the null target passed to obtain does not
        // matter.
        activity.myProgressHandler.sendMessage( 
        	Message.obtain( null, TaskManagerTabActivity.CANCEL_MANAGER ) );
        dialog.dismiss();
	}
}
