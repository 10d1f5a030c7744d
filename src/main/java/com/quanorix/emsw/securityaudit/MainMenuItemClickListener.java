/*
 * Maps a tap in the main menu list to the matching screen or help action on SecurityAuditActivity.
 */
package com.quanorix.emsw.securityaudit;

import android.view.View;
import android.widget.AdapterView;

class MainMenuItemClickListener implements AdapterView.OnItemClickListener
{
	final SecurityAuditActivity activity;

	MainMenuItemClickListener( SecurityAuditActivity activity )
	{
		this.activity = activity;
	}
	
    @Override
    public void onItemClick( AdapterView<?> adapterView, View arg1, int nPos, long id )
    {
    	// Positions must match the order of the menu entries in the list; any position from 5 up
    	// is ignored.
    	switch ( nPos )
    	{
    	// do audit
    	case 0:
    		activity.showDoSecurityAuditActivity();
    		break;

    	// settings
    	case 1:
    		activity.showSettingsActivity();
    		break;

    	// logs
    	case 2:
    		activity.showAuditLogsActivity();
    		break;

    	// task manager
    	case 3:
    		activity.showTaskManagerActivity();
    		break;
    		
    	// help
    	case 4:
    		activity.showHelp();
    		break;
    	}
    }
}
