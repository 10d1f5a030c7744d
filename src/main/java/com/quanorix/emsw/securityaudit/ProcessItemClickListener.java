/*
 * Handles taps on the process tab: only entries that belong to user apps open the kill
 * confirmation dialog.
 */
package com.quanorix.emsw.securityaudit;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.securityaudit.audit.ProcessInfo;

class ProcessItemClickListener implements AdapterView.OnItemClickListener
{
	final TaskManagerTabActivity activity;
	final ProcessListAdapter adapter;
	
	ProcessItemClickListener( TaskManagerTabActivity activity, ProcessListAdapter adapter )
	{
		this.activity = activity;
		this.adapter = adapter;
	}
	
    public void onItemClick( AdapterView<?> adapterView, View arg1, int nPos, long id )
    {
		// adapter must be the one bound to the process list, so that nPos selects the tapped
		// entry.
		ProcessInfo item = (ProcessInfo) adapter.getItem( nPos );
		// Taps on entries that are not user apps do nothing.
		if ( item.isUserApp() ) 
		{
			activity.showAskToKillDialog( item, TaskType.Process );
		}
    }
}
