/*
 * Reads the audit log entries into the activity's shared field, then signals the activity's
 * handler, which fills and sorts the list.
 */
package com.quanorix.emsw.securityaudit;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class LogLoaderRunnable implements Runnable
{
	final AuditLogsActivity activity;
	
	LogLoaderRunnable( AuditLogsActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
    	LogHelper.getInstance().logEvent( 8, LogConstants.categoryGeneral, LogConstants.flagSecurity, 
    			"AuditLogsActivity.onStart()+=mReadedFromFile starting" );
		// The result is handed over through a field: AuditLogsHandler reads myReadedFromFile after
		// the message arrives, so this write must come before the send.
		activity.myReadedFromFile = activity.myLogIO.getAuditItems();
    	LogHelper.getInstance().logEvent( 8, LogConstants.categoryGeneral, LogConstants.flagSecurity, 
				"AuditLogsActivity.onStart()+=mReadedFromFile OK" );

		// The message code 0 is not checked by AuditLogsHandler; any message triggers the update.
		activity.myProgressHandler.sendEmptyMessage( 0 );
	}
}
