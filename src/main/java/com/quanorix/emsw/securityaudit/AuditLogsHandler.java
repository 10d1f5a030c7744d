/*
 * Runs when the log loader posts its message: it moves the loaded entries into the list, sorts
 * them newest first and closes the progress dialog.
 */
package com.quanorix.emsw.securityaudit;

import android.os.Handler;
import android.os.Message;

class AuditLogsHandler extends Handler
{
	final AuditLogsActivity activity;
	
	AuditLogsHandler( AuditLogsActivity activity )
	{
		this.activity = activity;
	}
	
	public void handleMessage( Message msg )
	{
		// myReadedFromFile must already be set when this runs; a null value simply empties the
		// list.
		activity.myAdapter.setItems( activity.myReadedFromFile );
		activity.myAdapter.sort( new AuditLogDateComparator( activity ) );
		
		activity.myProgressDlg.dismiss();
	}
}
