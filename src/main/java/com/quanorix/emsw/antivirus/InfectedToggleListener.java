/*
 * Toggles a LogDetailActivity's infected-files list between shown and hidden, flipping myIsShown
 * and switching the label, icon and list visibility together so all three match the flag.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;

import com.quanorix.emsw.R;

// Obsluha tlacidla pre zapnutie/vypnutie zoznamu napadnutych suborov - show/hide Infected files
class InfectedToggleListener implements View.OnClickListener
{
	final LogDetailActivity activity;
	InfectedToggleListener(final LogDetailActivity iActivity) { activity = iActivity; }
	
	public void onClick(final View v) 
	{
		if ( activity.myIsShown )
		{
			activity.myIsShown = false;
			activity.myShowHideText.setText(R.string.Antivirus_Logs_Title_ShowInfected);
			activity.myShowHideImg.setImageResource(R.drawable.show_icon);
			// GONE rather than INVISIBLE, so the hidden list takes no layout space.
			activity.myInfectedFiles.setVisibility(View.GONE);
		}
		else
		{
			activity.myIsShown = true;
			activity.myShowHideText.setText(R.string.Antivirus_Logs_Title_HideInfected);
			activity.myShowHideImg.setImageResource(R.drawable.hide_icon);
			activity.myInfectedFiles.setVisibility(View.VISIBLE);
		}
	}
};
