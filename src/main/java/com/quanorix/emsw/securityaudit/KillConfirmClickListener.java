/*
 * Handles the confirm button of the kill dialog. It logs an entry before and after asking the
 * activity's monitor to kill the chosen process entry, then closes the dialog.
 */
package com.quanorix.emsw.securityaudit;

import android.app.AlertDialog;
import android.view.View;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.securityaudit.audit.ProcessInfo;

class KillConfirmClickListener implements View.OnClickListener
{
	final TaskManagerTabActivity activity;
	final ProcessInfo item;
	final AlertDialog dialog;
	
	KillConfirmClickListener( TaskManagerTabActivity activity,
			ProcessInfo item, AlertDialog dialog )
	{
		this.activity = activity;
		this.item = item;
		this.dialog = dialog;
	}
	
	public void onClick( View view )
	{
    	// The two log entries bracket the kill call. If kill throws, neither the second entry nor
    	// the dismiss runs, and the dialog stays open.
    	LogHelper.getInstance().logEvent( 8, LogConstants.categoryGeneral, LogConstants.flagSecurity, 
    			"TaskManagerTabActivity.showAskToKillDialog()+=killing _selected Start" );        	
		// Goes through myTaskMgr, the Monitor created in TaskManagerTabActivity.onCreate.
		activity.myTaskMgr.kill( item );
    	LogHelper.getInstance().logEvent( 8, LogConstants.categoryGeneral, LogConstants.flagSecurity, 
    			"TaskManagerTabActivity.showAskToKillDialog()+=killing _selected OK" );
		
		// Closing comes last, so the dialog stays visible until kill returns.
		dialog.dismiss();
	}
}
