/*
 * Opens a tapped audit log by starting DoSecurityAuditActivity with that log's file name attached
 * as an extra.
 */
package com.quanorix.emsw.securityaudit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.securityaudit.audit.LogFileInfo;

class AuditLogItemClickListener implements AdapterView.OnItemClickListener
{
	final AuditLogsActivity activity;
	final Context context;
	
	AuditLogItemClickListener( AuditLogsActivity activity, Context context )
	{
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
        // The entry is read from the activity's adapter, not from parent, so position has to index
        // that same adapter.
        LogFileInfo item = (LogFileInfo) activity.myAdapter.getItem( position );	        
        
        Intent intent = new Intent( context, DoSecurityAuditActivity.class );
        // The receiving activity has to read this exact key to find the file name.
        intent.putExtra( "AUDIT_LOG_FILENAME", item.name );

        // Launches from the stored context rather than from the clicked view.
        context.startActivity( intent );
	}
}
