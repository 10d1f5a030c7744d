package com.quanorix.emsw.library.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for SelectorDialog, forwards the clicked position to its single choice listener
 *
 */
class SelectorItemClickListener implements AdapterView.OnItemClickListener
{
	final SelectorDialog dialog;

	/**
	 * @param dialogs the owning selector dialog
	 */
	SelectorItemClickListener(SelectorDialog dialogs)
	{
		dialog = dialogs;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,long id)
	{		
		if (dialog.myListener != null)
		dialog.myListener.onClick(dialog, position);
	}	
}
