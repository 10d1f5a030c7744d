/*
 * Routes taps on the update menu list to the matching UpdateActivity action.
 */
package com.quanorix.emsw.update;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final UpdateActivity activity;
	MenuItemClickListener( UpdateActivity act)
	{
		activity = act;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		
		
		// Positions follow the order in which initMenu adds items: update now, settings, help. Any
		// other position is ignored.
		switch (position)
		{
		case 0:
			activity.startManualUpdate();
			break;
		case 1:
			activity.showSettingsActivity();
			break;
		case 2:
			activity.showHelp();
			break;
		default:
			break;
		}

	}
}
